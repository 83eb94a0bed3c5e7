package com.quatetia.seeplusearn.data.model.remote.play

/**
 * 宝箱领取结果：本次获得的金币与领取后的金币余额
 */
data class TreasureClaimData(
    val coins: Long,
    val totalCoins: Long
)
