package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/**
 * 新人首周签到状态
 * @param todayAdCountRequired 今日签到需观看的激励视频数
 */
data class NewbieSignInStatusVO(
    val inActivityWindow: Boolean = false,
    val canSignToday: Boolean = false,
    val todayAdCountRequired: Int = 0,
    val days: List<NewbieSignInDayVO> = emptyList()
)
