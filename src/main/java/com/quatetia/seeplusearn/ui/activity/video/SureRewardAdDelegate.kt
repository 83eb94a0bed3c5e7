/*
 * Shows a completion toast when a rewarded ad closes after granting a valid reward. onReward
 * records validity in isComplete and onAdClose checks it after the base handling, so a close with
 * an invalid or missing reward shows nothing.
 */
package com.quatetia.seeplusearn.ui.activity.video

import adsdk.AdCallback
import android.os.Bundle
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.ui.dialog.LoadingDialog
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

/**
 * 催更激励广告委托：获得奖励后关闭广告时提示催更完成
 */
class SureRewardAdDelegate(
    model: AdsViewModel,
    adTrigger: String,
    loadingDialog: LoadingDialog,
) : RewardAdStateDelegate(model, adTrigger, isAutoResponse = true, loadingDialog = loadingDialog) {

    var isComplete = false

    override fun onAdClose(ad: AdCallback?, transId: String?) {
        super.onAdClose(ad, transId)
        if (isComplete) {
            ToastUtil.showMessage("催更完成")
        }
    }

    override fun onReward(
        ad: AdCallback?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?,
    ) {
        super.onReward(ad, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag as it was rather than clearing it.
        if (isRewardValid) {
            isComplete = true
        }
    }
}
