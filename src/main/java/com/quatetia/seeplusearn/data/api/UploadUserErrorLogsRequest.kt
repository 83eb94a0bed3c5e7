package com.quatetia.seeplusearn.data.api

/**
 * 崩溃日志上报，字段与 CrashInfo 一致
 */
data class UploadUserErrorLogsRequest(
    val time: String,
    val deviceInfo: Map<String, String>,
    val appInfo: Map<String, String>,
    val exceptionType: String,
    val message: String,
    val stackTrace: String,
    val threadName: String
)
