/*
 * Shows a download reminder where the user either leaves or watches three rewarded ads in a row to
 * unlock faster download. Each button logs a behavior event first; leave dismisses and calls
 * onLeave, accelerate starts playRewardAds. Each ad's close callback counts a granted reward,
 * refreshes the progress text and requests the next ad until the count is reached, then dismisses
 * and calls onAccelerated. The watching and watchedCount fields live on the dialog and are shared
 * by every ad callback.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.ad.AdTrigger
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.databinding.DownloadReminderBinding

import adsdk.AdCallback

/**
 * 下载提醒弹窗。
 *
 * 逻辑：
 * - 左侧「狠心离开」关闭弹窗并回调 [onLeave]，右侧「立即加速」触发 3 次激励解锁
 * - 3 次激励完成后关闭弹窗并回调 [onAccelerated]
 * - 点击非弹窗区域不关闭弹窗
 */
class DownloadReminderDialog(
    context: Context,
    private val onAccelerated: (() -> Unit)? = null,
    private val onLeave: (() -> Unit)? = null
) : BaseDialog<DownloadReminderBinding>(context, R.style.FullScreenDialog) {
    private val TAG = "DownloadReminderDialog"

    /**
     * Number of rewarded ads required; it is used in the progress text, in the guard before
     * playing and in the check after each reward.
     */
    private val totalCount = 3
    /**
     * Counts only ads whose reward arrived; nothing in this class resets it.
     */
    private var watchedCount = 0
    /**
     * True from the moment an ad is requested until its close or video-error callback, so repeated
     * taps on accelerate do not start overlapping ads.
     */
    private var watching = false

    override fun initClick() {
        binding.btnAccelerate.setOnClickListener {
            App.adsViewModel.behaviorAdd(
                BehaviorTrigger.DOWNLOAD_ACCELERATE_CLICK.value,
                "other",
                "click",
                BehaviorTrigger.DOWNLOAD_ACCELERATE_CLICK.desc,
                "dialog",
                BehaviorTrigger.DOWNLOAD_ACCELERATE_CLICK.desc,
                "立即加速",
                "",
                ""
            )
            playRewardAds()
        }
        binding.btnLeave.setOnClickListener {
            App.adsViewModel.behaviorAdd(
                BehaviorTrigger.DOWNLOAD_REMINDER_LEAVE.value,
                "other",
                "click",
                BehaviorTrigger.DOWNLOAD_REMINDER_LEAVE.desc,
                "dialog",
                BehaviorTrigger.DOWNLOAD_REMINDER_LEAVE.desc,
                "狠心离开",
                "",
                ""
            )
            // The dialog is dismissed before onLeave runs.
            dismiss()
            onLeave?.invoke()
        }
    }

    override fun initData() {
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false)
        // Shows 0 out of 3 on first display, since watchedCount starts at 0.
        updateProgressText()
        App.adsViewModel.behaviorAdd(
            BehaviorTrigger.DOWNLOAD_REMINDER_EXPOSE.value,
            "other",
            "show",
            BehaviorTrigger.DOWNLOAD_REMINDER_EXPOSE.desc,
            "dialog",
            BehaviorTrigger.DOWNLOAD_REMINDER_EXPOSE.desc,
            "曝光",
            "",
            ""
        )
    }

    override fun getViewBinding(inflater: LayoutInflater) = DownloadReminderBinding.inflate(inflater)

    /**
     * 循环播放激励视频，完成 [totalCount] 个后触发加速成功
     */
    private fun playRewardAds() {
        // These two guards make the method do nothing while an ad is playing or once all three are
        // done, which also stops the chained call from running past totalCount.
        if (watching) return
        if (watchedCount >= totalCount) return
        // A live Activity is needed to show the ad; if it is finishing or destroyed, the chain
        // stops here before watching is set.
        val activity = App.getActivityFromContext(context)
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            LogUtil.d(TAG, "playRewardAds -> activity 无效，终止")
            return
        }
        watching = true
        // indexPosition takes the current watchedCount, so the three ads go out with positions 0,
        // 1 and 2; App.isVip() is passed as the last argument.
        AdShowManager.showRewardAd(
            activity,
            object : RewardAdStateDelegate(
                App.adsViewModel,
                AdTrigger.VIDEO_DOWNLOAD_REWARDED.value,
                isAutoResponse = true,
                indexPosition = watchedCount
            ) {
                override fun onAdClose(adEcpmInfo: AdCallback?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    // Cleared before the reward check so the chained playRewardAds call below gets
                    // past its watching guard.
                    watching = false
                    if (isRewardArrived()) {
                        // Example: after the second rewarded close, watchedCount goes from 1 to 2
                        // and the text shows 2/3; since 2 is below 3, the next ad is requested.
                        watchedCount++
                        updateProgressText()
                        if (watchedCount >= totalCount) {
                            ToastUtil.showMessage("已解锁高速下载，下载速度已提升")
                            LogUtil.d(TAG, "playRewardAds -> 3 个广告完成，解锁高速下载")
                            App.adsViewModel.behaviorAdd(
                                BehaviorTrigger.DOWNLOAD_ACCELERATE_SUCCESS.value,
                                "other",
                                "success",
                                BehaviorTrigger.DOWNLOAD_ACCELERATE_SUCCESS.desc,
                                "dialog",
                                BehaviorTrigger.DOWNLOAD_ACCELERATE_SUCCESS.desc,
                                "加速解锁成功",
                                "",
                                ""
                            )
                            dismiss()
                            onAccelerated?.invoke()
                        } else {
                            // Each following ad starts only from inside the previous ad's close
                            // callback, so the ads never overlap.
                            playRewardAds()
                        }
                    } else {
                        // A close without reward leaves the count unchanged; the dialog stays open
                        // and another tap on accelerate retries from the same count.
                        LogUtil.d(TAG, "playRewardAds -> 广告未完成，不推进")
                    }
                }

                override fun onVideoError(adEcpmInfo: AdCallback?, extra: String?) {
                    super.onVideoError(adEcpmInfo, extra)
                    // Resetting the flag lets a later tap start the ad again, and the count stays
                    // as it was.
                    watching = false
                }
            },
            App.isVip()
        )
    }

    private fun updateProgressText() {
        // The text is rebuilt from both counters on each call, so it has to run after every change
        // to watchedCount.
        binding.tvContent.text = "观看 $totalCount 个广告，即可开启高速下载\n（${watchedCount}/${totalCount})"
    }
}
