/*
 * Handles the request-a-title dialog: a non-empty title dismisses the dialog and starts a rewarded
 * ad whose delegate receives the title.
 */
package com.quatetia.seeplusearn.ui.activity.video

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.ui.dialog.QiuFanDialog

/**
 * 求番弹窗回调：提交影视名称后看激励广告，奖励到账后由 QiuFanSureRewardAdDelegate 发起求番请求
 */
class QiuFanTipListener(private val dialog: QiuFanDialog, private val activity: VideoSelectActivity) {

    /** 提交求番，名称为空时只提示 */
    fun submit(title: String) {
        // Only a zero-length title is rejected; the string is not trimmed.
        if (title.isEmpty()) {
            ToastUtil.showMessage("请输入想看的影视名称")
            return
        }
        // The dialog is dismissed before the ad is shown; the title travels on only inside the
        // delegate.
        dialog.dismiss()
        AdShowManager.showRewardAd(
            activity,
            QiuFanSureRewardAdDelegate(activity, title, activity.adsViewModel, QIU_FAN_REWARDED, activity.loadingDialog),
            App.isVip()
        )
    }

    fun close() {
        dialog.dismiss()
    }

    companion object {
        /** 求番激励视频触发点（AdTrigger 中没有对应项） */
        private const val QIU_FAN_REWARDED = "qiuFanRewarded"
    }
}
