package com.quatetia.seeplusearn.common.utils

/**
 * 崩溃信息
 */
data class CrashInfo(
    val time: String,
    val deviceInfo: Map<String, String>,
    val appInfo: Map<String, String>,
    val exceptionType: String,
    val message: String,
    val stackTrace: String,
    val threadName: String
)
