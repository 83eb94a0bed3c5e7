package com.quatetia.seeplusearn.data.api

/**
 * 版本更新检查：当前版本号与渠道
 */
data class VersionUpdateRequest(
    val versionCode: Int,
    val versionName: String,
    val channel: String
)
