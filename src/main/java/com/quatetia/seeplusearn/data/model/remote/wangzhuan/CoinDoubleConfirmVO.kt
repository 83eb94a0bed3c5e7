package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/** 兑换翻倍确认结果：翻倍后合计金币 */
data class CoinDoubleConfirmVO(
    val totalCoins: Long = 0
)
