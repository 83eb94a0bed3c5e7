package com.quatetia.seeplusearn.data.api

/**
 * 宝箱领取请求，adUniqueId 为激励广告的唯一 ID
 */
data class TreasureClaimRequest(val adUniqueId: String)
