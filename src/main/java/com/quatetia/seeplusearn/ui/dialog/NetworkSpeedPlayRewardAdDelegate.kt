/*
 * Rewarded-ad listener for switching lines in NetworkSpeedDialog. It sets the dialog's watching
 * flag back to false on close, load error and video error. On a granted reward it logs a success
 * event, dismisses the dialog, shows successMsg and then calls one of the dialog's line callbacks.
 */
package com.quatetia.seeplusearn.ui.dialog

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

import adsdk.AdCallback

/**
 * NetworkSpeedDialog 切换线路用的 RewardAdStateDelegate，使用 NetworkSpeedDialog 的属性和方法
 */
class NetworkSpeedPlayRewardAdDelegate(
    triggerCode: String,
    private val dialog: NetworkSpeedDialog,
    private val successMsg: String,
    vm: AdsViewModel,
) : RewardAdStateDelegate(vm, triggerCode, isAutoResponse = true, indexPosition = 0) {
    override fun onAdClose(adEcpmInfo: AdCallback?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        dialog.watching = false
        if (isRewardArrived()) {
            LogUtil.d(dialog.TAG, "playRewardAd -> 解锁完成: $successMsg")
            App.adsViewModel.behaviorAdd(
                BehaviorTrigger.NETWORK_LINE_SUCCESS.value,
                "other",
                "success",
                BehaviorTrigger.NETWORK_LINE_SUCCESS.desc,
                "dialog",
                BehaviorTrigger.NETWORK_LINE_SUCCESS.desc,
                "切换成功",
                "",
                ""
            )
            dialog.dismiss()
            ToastUtil.showMessage(successMsg)
            // successMsg doubles as the selector. Exactly the special-line text calls
            // onSpecialLine, and any other message calls onVipLine, so callers must pass that
            // exact text to reach the special route.
            if (successMsg == "已切换特殊线路") {
                dialog.onSpecialLine?.invoke()
            } else {
                dialog.onVipLine?.invoke()
            }
        } else {
            // With no reward there is no dismiss, so the dialog stays open for another attempt.
            LogUtil.d(dialog.TAG, "playRewardAd -> 广告未完成")
        }
    }

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        super.onAdLoadError(errorCode, errorMsg)
        dialog.watching = false
        LogUtil.d(dialog.TAG, "playRewardAd -> 广告加载失败: $errorCode $errorMsg")
    }

    override fun onVideoError(adEcpmInfo: AdCallback?, extra: String?) {
        super.onVideoError(adEcpmInfo, extra)
        dialog.watching = false
    }
}
