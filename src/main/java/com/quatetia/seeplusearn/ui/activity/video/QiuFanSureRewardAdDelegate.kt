/*
 * A rewarded-ad callback that, after the base class handles the close, calls
 * activity.viewModel.requestFan with the nickname only when isRewardArrived() is true. A null
 * nickname is sent as an empty string. The nickname is fixed when the callback is built, so text
 * changed later is not sent. onReward only forwards to the base class.
 */
package com.quatetia.seeplusearn.ui.activity.video

import android.os.Bundle
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.ui.dialog.LoadingDialog
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel
import adsdk.AdCallback

/** 求番奖励广告回调，奖励到账后提交求番请求 */
class QiuFanSureRewardAdDelegate(
    private val activity: VideoSelectActivity,
    private val nickname: String?,
    model: AdsViewModel,
    value: String,
    dialog: LoadingDialog
) : RewardAdStateDelegate(
    model,
    value,
    null,
    true,
    0,
    dialog
) {
    override fun onAdClose(adEcpmInfo: AdCallback?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isRewardArrived()) {
            activity.viewModel.requestFan(nickname ?: "")
        }
    }

    override fun onReward(
        adEcpmInfo: AdCallback?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
    }
}
