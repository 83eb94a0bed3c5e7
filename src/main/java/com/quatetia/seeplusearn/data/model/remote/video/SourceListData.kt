package com.quatetia.seeplusearn.data.model.remote.video

/**
 * 影视源：searchUrl 中的 #{title} 替换为搜索词；locked 为 true 时需看广告解锁
 */
data class SourceListData(
    val title: String? = null,
    val searchUrl: String? = null,
    val id: String? = null,
    val locked: Boolean = false
)
