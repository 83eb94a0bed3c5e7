package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/**
 * 连续抢红包状态
 */
data class ContinuousRedPacketStatusVO(
    val todayGrabCount: Int = 0,
    val dailyAdLimit: Int = 0,
    val canGrabToday: Boolean = false,
    val days: List<ContinuousRedPacketDayVO> = emptyList()
)
