package com.quatetia.seeplusearn.data.exception

/**
 * 接口异常：HTTP 状态码或业务 code 非成功
 */
class ApiException(val code: Int, override val message: String) : Exception(message)
