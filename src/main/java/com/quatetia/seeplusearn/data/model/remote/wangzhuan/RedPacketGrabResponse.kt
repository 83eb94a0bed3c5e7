package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/** 抢红包结果：本次金币、今日已抢次数、连续第几天 */
data class RedPacketGrabResponse(
    val coinReward: Long = 0,
    val todayGrabCount: Int = 0,
    val streakDay: Int = 0
)
