package com.quatetia.seeplusearn.data.model.remote.video

/**
 * 播放页推荐列表单项
 */
data class RecommentListData(
    val imageUrl: String? = null,
    val imageUrlW: String? = null,
    val title: String? = null,
    val description: String? = null
)
