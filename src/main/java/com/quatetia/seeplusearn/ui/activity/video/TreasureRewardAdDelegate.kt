/*
 * Runs a treasure-chest rewarded ad and shares its outcome with the caller through Ref holders and
 * a timeout runnable. Show, load error, video error and close each set adResolved, remove the
 * pending timeout and dismiss the activity's loading dialog, so the caller's timer can tell
 * whether the ad settled. A valid reward sets rewardArrived and passes the ad and the last known
 * unique id to the onReward callback. Load error, video error and close also bring back the
 * treasure float, and failures call onAdFailed.
 */
package com.quatetia.seeplusearn.ui.activity.video

import adsdk.AdCallback
import android.os.Bundle
import android.os.Handler
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.view.treasure.TreasureFloatManager
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel
import kotlin.jvm.internal.Ref

/**
 * 宝箱激励广告委托：不自动播放，展示、关闭或出错时结束超时等待
 */
class TreasureRewardAdDelegate(
    private val adUniqueIdRef: Ref.ObjectRef<String?>,
    private val adResolved: Ref.BooleanRef,
    private val adTimeoutHandler: Handler,
    private val timeoutRunnable: Runnable,
    private val activity: VideoPlayDetailsActivity,
    private val onAdShown: (() -> Unit)?,
    private val rewardArrived: Ref.BooleanRef,
    private val onReward: (ad: AdCallback, adUniqueId: String) -> Unit,
    private val onAdFailed: (() -> Unit)?,
    model: AdsViewModel,
    adTrigger: String,
) : RewardAdStateDelegate(
    viewModel = model,
    adTrigger = adTrigger,
    isAutoResponse = false,
    closeDismissLoadingDialog = false,
) {

    override fun onAdClose(ad: AdCallback?, transId: String?) {
        super.onAdClose(ad, transId)
        adResolved.element = true
        adTimeoutHandler.removeCallbacks(timeoutRunnable)
        activity.dismissLoadingDialog()
        TreasureFloatManager.showFloat()
        // A close that comes without a valid reward beforehand is treated as a failure.
        if (!rewardArrived.element) {
            onAdFailed?.invoke()
        }
    }

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        super.onAdLoadError(errorCode, errorMsg)
        adResolved.element = true
        adTimeoutHandler.removeCallbacks(timeoutRunnable)
        activity.dismissLoadingDialog()
        TreasureFloatManager.showFloat()
        onAdFailed?.invoke()
    }

    override fun onAdShow(ad: AdCallback?, transId: String?) {
        // A null transId keeps the earlier id instead of erasing it.
        this.adUniqueIdRef.element = transId ?: this.adUniqueIdRef.element
        super.onAdShow(ad, transId)
        adResolved.element = true
        adTimeoutHandler.removeCallbacks(timeoutRunnable)
        activity.dismissLoadingDialog()
        onAdShown?.invoke()
    }

    override fun onReward(
        ad: AdCallback?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?,
    ) {
        super.onReward(ad, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid) {
            rewardArrived.element = true
            // This expects ad to be non-null whenever the reward is valid, and it sends a missing
            // id as an empty string.
            this.onReward(ad!!, this.adUniqueIdRef.element ?: "")
        }
    }

    override fun onVideoError(ad: AdCallback?, transId: String?) {
        super.onVideoError(ad, transId)
        adResolved.element = true
        adTimeoutHandler.removeCallbacks(timeoutRunnable)
        activity.dismissLoadingDialog()
        TreasureFloatManager.showFloat()
        ToastUtil.showMessage("广告获取失败，请重试")
        onAdFailed?.invoke()
    }
}
