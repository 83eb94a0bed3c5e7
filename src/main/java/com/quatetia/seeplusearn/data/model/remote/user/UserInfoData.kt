package com.quatetia.seeplusearn.data.model.remote.user

/**
 * 用户信息
 * vipType > 0 为会员；riskStatus 0 为无风险；videoTip 为进入播放页前是否提示
 */
data class UserInfoData(
    val id: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val vipType: Int = 0,
    val riskStatus: Int = 0,
    val videoTip: Boolean = false
)
