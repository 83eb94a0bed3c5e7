package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/**
 * 赚钱页首页资料：用户信息、余额、新人签到、连续抢红包、额外任务、公告
 */
data class WangZhuanProfileResponse(
    val userId: String = "",
    val avatar: String = "",
    val coinBalance: Long = 0,
    val cashBalance: Double = 0.0,
    val newbieSignIn: NewbieSignInStatusVO? = null,
    val continuousRedPacket: ContinuousRedPacketStatusVO? = null,
    val extraTasks: List<ExtraTaskVO> = emptyList(),
    val marqueeTexts: List<String> = emptyList()
)
