package com.quatetia.seeplusearn.ui.adapter

import androidx.annotation.DrawableRes

/**
 * 额外奖励任务条目
 * @param status 后端状态，CLAIMABLE 显示「领取」，其余显示「去完成」
 */
data class WangZhuanTask(
    val taskKey: String,
    val title: String,
    val coin: String,
    val progress: String,
    @DrawableRes val iconRes: Int,
    val status: String
)
