/*
 * Offers two playback lines, each unlocked by a rewarded ad, and reports exposure and clicks
 * through behaviorAdd. The caller sets onSpecialLine and onVipLine before show. The delegate
 * receives this dialog and the success text, and the watching flag allows one pending ad at a
 * time. The close button only dismisses, without calling either line callback.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.databinding.DialogNetworkSpeedBinding

/**
 * 网络线路弹窗。
 *
 * - 「特殊线路」「VIP线路」各需看一次激励广告，奖励到账后由 [NetworkSpeedPlayRewardAdDelegate]
 *   关闭弹窗并回调 [onSpecialLine] / [onVipLine]
 * - 广告未完成时弹窗保持打开，可再次点击重试
 */
class NetworkSpeedDialog(context: Context) :
    BaseDialog<DialogNetworkSpeedBinding>(context, R.style.FullScreenDialog) {
    val TAG = "NetworkSpeedDialog"

    /**
     * True while an ad is pending, so a second tap does not start another ad. The delegate clears
     * it when the ad ends.
     */
    var watching = false

    var onSpecialLine: (() -> Unit)? = null

    var onVipLine: (() -> Unit)? = null

    override fun getViewBinding(inflater: LayoutInflater) = DialogNetworkSpeedBinding.inflate(inflater)

    override fun initData() {
        setCanceledOnTouchOutside(false)
        behaviorAdd(BehaviorTrigger.NETWORK_LINE_EXPOSE, "show", "曝光")
    }

    override fun initClick() {
        binding.btnSpecialLine.setOnClickListener {
            behaviorAdd(BehaviorTrigger.NETWORK_LINE_SPECIAL_CLICK, "click", "特殊线路")
            // 文案须与 NetworkSpeedPlayRewardAdDelegate 中的比较一致
            playRewardAd("已切换特殊线路")
        }
        binding.btnVipLine.setOnClickListener {
            behaviorAdd(BehaviorTrigger.NETWORK_LINE_VIP_CLICK, "click", "VIP线路")
            // Same flow as the special line, with its own text, which the delegate also compares.
            playRewardAd("已切换VIP线路")
        }
        binding.btnClose.setOnClickListener {
            behaviorAdd(BehaviorTrigger.NETWORK_LINE_CLOSE, "click", "关闭")
            dismiss()
        }
    }

    private fun playRewardAd(successMsg: String) {
        // Taps while an ad is pending are ignored.
        if (watching) return
        val activity = App.getActivityFromContext(context)
        // A missing, finishing or destroyed activity aborts before watching is set, so the next
        // tap can try again.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            LogUtil.d(TAG, "playRewardAd -> activity 无效，终止")
            return
        }
        // Set only once an ad will really be requested; clearing it is left to the delegate.
        watching = true
        AdShowManager.showRewardAd(
            activity,
            NetworkSpeedPlayRewardAdDelegate(AD_TRIGGER, this, successMsg, App.adsViewModel),
            App.isVip()
        )
    }

    private fun behaviorAdd(trigger: BehaviorTrigger, operationType: String, beans: String) {
        // Same fixed argument layout as the other dialogs' reports: category other, source dialog,
        // and the trigger description twice.
        App.adsViewModel.behaviorAdd(
            trigger.value, "other", operationType, trigger.desc, "dialog", trigger.desc, beans, "", ""
        )
    }

    companion object {
        /** 切换线路激励广告触发点（AdTrigger 中没有对应常量） */
        private const val AD_TRIGGER = "networkLineRewarded"
    }
}
