package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/** 兑换翻倍奖励：本次金币与翻倍后金币 */
data class CoinDoubleRewardVO(
    val coins: Long = 0,
    val doubledCoins: Long = 0
)
