package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/**
 * 额外奖励任务：status CLAIMABLE / IN_PROGRESS / HIDDEN，taskType 1=每日
 */
data class ExtraTaskVO(
    val taskKey: String = "",
    val taskName: String = "",
    val taskType: Int = 0,
    val status: String = "",
    val rewardCoins: Long = 0,
    val progressCount: Int = 0,
    val completionCount: Int = 0
)
