package com.quatetia.seeplusearn.data.model.remote.system

/**
 * 版本更新信息
 */
data class SystemUpdataData(
    /** 是否有新版本 */
    val needUpdate: Boolean = false,
    val versionCode: Int = 0,
    val versionName: String? = null,
    val downloadUrl: String? = null,
    val content: String? = null
)
