package com.quatetia.seeplusearn.data.api

/** 金币兑换翻倍（奖励 / 确认）：广告 id */
data class ExchangeDoubleRequest(val adUniqueId: String)
