/*
 * AdShowManager calls onLoadStart before each load and then routes SDK events to the open
 * callbacks, which subclasses override while calling super. State is kept per instance:
 * onLoadStart clears the reward flag, but adUniqueId keeps the last transId until a new show.
 * Every event that carries an ad object is reported under one group id, either the caller's or a
 * generated one. Passing the same groupId to several delegates therefore groups a sequence of ads
 * together.
 */
package com.quatetia.seeplusearn.ad.adaction

import adsdk.AdCallback
import android.os.Bundle
import com.quatetia.seeplusearn.common.constants.AdIdGenerator
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.ui.dialog.LoadingDialog
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

/**
 * 激励视频状态回调基类
 * - 加载时展示传入的 loadingDialog，关闭（closeDismissLoadingDialog）或出错时关闭它
 * - 记录有效奖励（[isRewardArrived]）和本次展示的 transId（[adUniqueId]）
 * - 每个广告事件通过 AdsViewModel 上报（groupId、行为、indexPosition 作为 num、isAutoResponse 作为 isPreAd、adTrigger 作为 triggerPoint），
 *   有效奖励再做服务器回调
 *
 * The constructor values are kept in private fields with their own names: screens subclass this
 * anonymously and use `viewModel`, `loadingDialog`, `dismiss()` and `TAG` for their own members.
 */
open class RewardAdStateDelegate(
    viewModel: AdsViewModel,
    adTrigger: String,
    groupId: String? = null,
    isAutoResponse: Boolean = true,
    indexPosition: Int = 0,
    loadingDialog: LoadingDialog? = null,
    closeDismissLoadingDialog: Boolean = true
) {
    private val rewardVm = viewModel
    private val rewardTrigger = adTrigger
    /**
     * When groupId is null, a fresh id is generated for each delegate.
     */
    private val rewardGroupId = groupId ?: AdIdGenerator.generateIdForAdGroupId()
    /** 解锁类广告（isAutoResponse）：规则不给该用户展示激励广告时，AdShowManager 直接按有效奖励回应 */
    internal val rewardPreAd = isAutoResponse
    private val rewardIndex = indexPosition
    private val rewardLoading = loadingDialog
    private val rewardCloseDismiss = closeDismissLoadingDialog
    private var rewardArrived = false

    /** 本次展示的 transId（展示时写入，null 时保留原值） */
    var adUniqueId: String = ""

    /** 是否已收到有效奖励 */
    fun isRewardArrived(): Boolean = rewardArrived

    /** AdShowManager 开始加载广告时调用 */
    internal fun onLoadStart() {
        rewardArrived = false
        // The dialog is shown only if it is not already showing, so repeated loads do not stack
        // show calls.
        rewardLoading?.let { if (!it.isShowing) it.show() }
    }

    open fun onAdShow(ad: AdCallback?, transId: String?) {
        adUniqueId = transId ?: adUniqueId
        report(ad, "show")
    }

    open fun onReward(ad: AdCallback?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        // An invalid reward leaves rewardArrived unchanged, so an earlier valid reward in the same
        // load still counts.
        if (isRewardValid) {
            rewardArrived = true
            // 有效奖励：服务器回调（价格、来源）
            ad?.let { rewardVm.serverCallback(it.price() ?: "0", it.dspName() ?: "") }
        }
        report(ad, if (isRewardValid) "reward" else "rewardInvalid")
    }

    open fun onAdClose(ad: AdCallback?, transId: String?) {
        // Close honours the closeDismissLoadingDialog flag, while video and load errors always
        // dismiss the dialog.
        if (rewardCloseDismiss) rewardLoading?.dismiss()
        report(ad, "close")
    }

    open fun onVideoError(ad: AdCallback?, transId: String?) {
        rewardLoading?.dismiss()
        report(ad, "videoError")
    }

    open fun onAdLoadError(errorCode: Int, errorMsg: String) {
        // Nothing is reported here, because there is no ad object to report against.
        rewardLoading?.dismiss()
        LogUtil.e("RewardAdStateDelegate", "load error $rewardTrigger: $errorCode $errorMsg")
    }

    private fun report(ad: AdCallback?, adBehavior: String) {
        // Events without an ad object are dropped, including the reward and close that
        // AdShowManager synthesizes when rules block the ad.
        ad ?: return
        rewardVm.syncAdRecord(ad, rewardGroupId, adBehavior, rewardIndex, rewardPreAd, rewardTrigger)
    }
}
