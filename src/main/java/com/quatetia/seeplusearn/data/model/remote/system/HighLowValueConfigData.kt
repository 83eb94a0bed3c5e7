package com.quatetia.seeplusearn.data.model.remote.system

/**
 * 高低价值配置（按 key 查询）
 */
data class HighLowValueConfigData(
    val key: String? = null,
    val value: String? = null
)
