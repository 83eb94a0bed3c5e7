package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/**
 * 签到节点：status 1=已签 2=漏签 3=今天 4=未到
 */
data class NewbieSignInDayVO(
    val status: Int = 0,
    val coinReward: Int = 0
)
