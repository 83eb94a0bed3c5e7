package com.quatetia.seeplusearn.ui.adapter

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * 连续抢红包某一天
 * @param bottomColor 底部「第N天」条的背景色
 * @param bottomHeight 隐藏底部条时补的高度（dp）
 */
data class WangZhuanRedPackage(
    val topText: String,
    @DrawableRes val iconRes: Int,
    val subText: String,
    @ColorRes val bottomColor: Int,
    val isShowSub: Boolean,
    val bottomHeight: Int,
    val status: Int
)
