package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/** 额外任务领取结果 */
data class ExtraTaskClaimResponse(
    val taskKey: String = "",
    val coinReward: Long = 0
)
