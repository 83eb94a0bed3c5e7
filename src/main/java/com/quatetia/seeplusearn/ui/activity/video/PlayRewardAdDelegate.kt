/*
 * Starts video playback in the detail activity once a rewarded ad that granted a valid reward is
 * closed. onReward records a valid reward in isComplete and onAdClose reads it after the base
 * handling, so the reward callback must come before close for playback to begin.
 */
package com.quatetia.seeplusearn.ui.activity.video

import adsdk.AdCallback
import android.os.Bundle
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.ui.dialog.LoadingDialog
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

/**
 * 播放激励广告委托：获得奖励后关闭广告时开始播放
 */
class PlayRewardAdDelegate(
    private val activity: VideoPlayDetailsActivity,
    private val result: String,
    model: AdsViewModel,
    adTrigger: String,
    loadingDialog: LoadingDialog,
) : RewardAdStateDelegate(
    viewModel = model,
    adTrigger = adTrigger,
    isAutoResponse = true,
    loadingDialog = loadingDialog,
) {

    /**
     * Stays false when the reward is invalid or never arrives; a close then leaves
     * isPlayAdTaskRunning untouched and starts nothing.
     */
    var isComplete = false

    override fun onAdClose(ad: AdCallback?, transId: String?) {
        super.onAdClose(ad, transId)
        if (isComplete) {
            activity.isPlayAdTaskRunning = false
            // The player is prepared with result before it is handed to the view, and both steps
            // need playManage to be non-null.
            activity.playManage!!.initPlay(result)
            activity.binding.videoView.player = activity.playManage!!.getPlayer()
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
        if (isRewardValid) {
            isComplete = true
        }
    }
}
