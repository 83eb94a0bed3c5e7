package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/** 新人签到领取结果 */
data class SignInClaimResponse(
    val coinReward: Long = 0
)
