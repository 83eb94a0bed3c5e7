package com.quatetia.seeplusearn.data.api

/**
 * 资源异常上报（播放/搜索资源失效）
 */
data class ResourceAnomalyRequest(
    val resourceName: String,
    val resourceUrl: String,
    val reason: String
)
