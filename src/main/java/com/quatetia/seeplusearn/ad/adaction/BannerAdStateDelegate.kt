/*
 * Forwards banner show, click and close events to AdsViewModel.syncAdRecord, with num 0, isPreAd
 * false and the given value as the trigger point. The group id is generated once at construction,
 * so all events from one delegate share it; a new id needs a new instance.
 */
package com.quatetia.seeplusearn.ad.adaction

import adsdk.AdCallback
import com.quatetia.seeplusearn.common.constants.AdIdGenerator
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

/**
 * Banner 状态回调基类：展示、点击、关闭都上报广告记录
 */
open class BannerAdStateDelegate(model: AdsViewModel, value: String) {
    private val bannerVm = model
    private val bannerTrigger = value
    private val bannerGroupId = AdIdGenerator.generateIdForAdGroupId()

    open fun onAdShow(adEcpmInfo: AdCallback, transId: String) {
        bannerVm.syncAdRecord(adEcpmInfo, bannerGroupId, "show", 0, false, bannerTrigger)
    }

    open fun onAdClick(adEcpmInfo: AdCallback, transId: String) {
        bannerVm.syncAdRecord(adEcpmInfo, bannerGroupId, "click", 0, false, bannerTrigger)
    }

    open fun onAdClose(adEcpmInfo: AdCallback, transId: String) {
        bannerVm.syncAdRecord(adEcpmInfo, bannerGroupId, "close", 0, false, bannerTrigger)
    }
}
