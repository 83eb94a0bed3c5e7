package com.quatetia.seeplusearn.data.model.remote

/**
 * 服务器统一返回结构，code == 200 表示成功
 */
data class BaseResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T?
)
