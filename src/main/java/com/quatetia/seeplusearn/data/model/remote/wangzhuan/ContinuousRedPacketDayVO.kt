package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/**
 * 连续抢红包某一天：dayIndex 1..7，status 1=已完成 3=今天 4=未到
 */
data class ContinuousRedPacketDayVO(
    val dayIndex: Int = 0,
    val status: Int = 0,
    val grabCount: Int = 0,
    val dailyLimit: Int = 0
)
