package com.quatetia.seeplusearn.data.api

/**
 * 关闭应用上报：本次使用时长（秒）
 */
data class CloseAppRequest(
    val useTime: Long
)
