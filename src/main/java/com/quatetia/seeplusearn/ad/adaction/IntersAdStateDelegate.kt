/*
 * Reports interstitial show and close through AdsViewModel.syncAdRecord, with num 0, isPreAd false
 * and value as the trigger point. Every event of one instance shares the group id generated at
 * construction. AdShowManager reads value as the page position code when it decides whether to
 * show the ad.
 */
package com.quatetia.seeplusearn.ad.adaction

import adsdk.AdCallback
import com.quatetia.seeplusearn.common.constants.AdIdGenerator
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

/**
 * 插页状态回调基类：展示、关闭都上报广告记录
 * @param value 触发点，也是页面插页配置里的位置码
 * @param showIfLoaded 已有加载好的广告时直接展示（替身 SDK 每次现加载，两种取值都会展示）
 */
open class IntersAdStateDelegate(
    model: AdsViewModel,
    internal val value: String,
    internal val showIfLoaded: Boolean = true
) {
    private val intersVm = model
    private val intersGroupId = AdIdGenerator.generateIdForAdGroupId()

    open fun onAdShow(ad: AdCallback, transId: String) {
        intersVm.syncAdRecord(ad, intersGroupId, "show", 0, false, value)
    }

    open fun onAdClose(ad: AdCallback, transId: String) {
        intersVm.syncAdRecord(ad, intersGroupId, "close", 0, false, value)
    }
}
