package com.quatetia.seeplusearn.data.api

/**
 * 初始系统信息请求：按渠道、应用名、包名区分
 */
data class LoadingInitialSystemInfoRequest(
    val channel: String,
    val appName: String,
    val packageName: String
)
