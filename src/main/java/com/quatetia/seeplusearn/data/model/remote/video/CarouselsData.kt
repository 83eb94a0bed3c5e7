package com.quatetia.seeplusearn.data.model.remote.video

/**
 * 影视页轮播图单项：标题（跳转选片页时作为搜索词）、封面、所属首页 id
 */
data class CarouselsData(
    val title: String? = null,
    val imageUrl: String? = null,
    val homeId: String? = null
)
