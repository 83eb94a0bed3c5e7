package com.quatetia.seeplusearn.data.model.remote.play

import com.quatetia.seeplusearn.data.model.remote.video.RecommentListData

/**
 * 播放详情：详情链接对应的播放地址与推荐列表
 */
data class PlayDetailData(
    val playUrl: String?,
    val recommendList: List<RecommentListData>?
)
