package com.quatetia.seeplusearn.data.model.remote.system

/**
 * 快手内容 SDK 配置
 */
data class KuaishouConfigData(
    val appId: String? = null,
    val contentId: String? = null
)
