package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/** 金币兑换结果 */
data class CoinExchangeResultVO(
    val gainedCash: Double = 0.0,
    val availableCoinAfter: Long = 0,
    val availableCashAfter: Double = 0.0
)
