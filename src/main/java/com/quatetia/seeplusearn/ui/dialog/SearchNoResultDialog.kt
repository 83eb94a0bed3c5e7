/*
 * Shows a full-screen no-results dialog whose single action button changes role with phase. In
 * phases 0 and 1 it logs a click and starts a rewarded ad; in phase 2 and later it logs a switch
 * click, dismisses the dialog and calls onSwitchSource. The host moves to the next phase with
 * nextPhase, which updates the image and button and shows the dialog again. A rewarded ad
 * dismisses the dialog and calls onAdWatched only when the reward is reported as arrived;
 * otherwise the dialog stays open for another try. isWatching blocks a second ad launch until the
 * current ad closes or fails.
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
import com.quatetia.seeplusearn.databinding.SearchNoResultBinding
import adsdk.AdCallback

/**
 * 搜索无结果兜底弹窗（3 态）
 *
 * - phase 0 / 1："看广告" → 激励广告 → 完成后回调 onAdWatched
 * - phase 2 及以后："去切换" → 关闭弹窗 → 回调 onSwitchSource，不触发广告
 *
 * 外部调用 [nextPhase] 切换下一态。
 */
class SearchNoResultDialog(
    context: Context,
    private val onAdWatched: (() -> Unit)? = null,
    private val onSwitchSource: (() -> Unit)? = null
) : BaseDialog<SearchNoResultBinding>(context, R.style.FullScreenDialog) {

    private val TAG = "SearchNoResultDialog"

    /** 当前态：0 第一次、1 第二次、2+ 第三次 */
    private var phase: Int = 0

    /**
     * isWatching 防抖，避免连点导致重复拉起视频
     */
    private var isWatching: Boolean = false

    override fun getViewBinding(inflater: LayoutInflater): SearchNoResultBinding =
        SearchNoResultBinding.inflate(inflater)

    override fun initData() {
        setCanceledOnTouchOutside(false)
        // Applies the current phase's UI during setup; phase 0 keeps the layout's default image
        // and text.
        updatePhaseUi(phase)
        App.adsViewModel.behaviorAdd(
            BehaviorTrigger.SEARCH_NO_RESULT_EXPOSE.value, "other", "show",
            BehaviorTrigger.SEARCH_NO_RESULT_EXPOSE.desc, "dialog",
            BehaviorTrigger.SEARCH_NO_RESULT_EXPOSE.desc, "曝光", "", ""
        )
    }

    override fun initClick() {
        // Close logs its event and dismisses without calling either callback.
        binding.close.setOnClickListener {
            App.adsViewModel.behaviorAdd(
                BehaviorTrigger.SEARCH_NO_RESULT_CLOSE.value, "other", "close",
                BehaviorTrigger.SEARCH_NO_RESULT_CLOSE.desc, "dialog",
                BehaviorTrigger.SEARCH_NO_RESULT_CLOSE.desc, "关闭", "", ""
            )
            dismiss()
        }
        // watchNow 点击：phase 0/1 走激励广告；其余态不触发广告，直接回调 onSwitchSource
        binding.watchNow.setOnClickListener {
            onWatchNowClick()
        }
    }

    /**
     * 根据当前态分发 watchNow 的点击行为
     */
    private fun onWatchNowClick() {
        when {
            // Any phase other than 0 or 1, such as 2 or 3 after repeated nextPhase calls, takes
            // the switch branch.
            phase != 0 && phase != 1 -> {
                // 第三态：去切换，关闭本弹窗，回调 onSwitchSource
                App.adsViewModel.behaviorAdd(
                    BehaviorTrigger.SEARCH_NO_RESULT_SWITCH_CLICK.value, "other", "click",
                    BehaviorTrigger.SEARCH_NO_RESULT_SWITCH_CLICK.desc, "dialog",
                    BehaviorTrigger.SEARCH_NO_RESULT_SWITCH_CLICK.desc, "去切换", "", ""
                )
                // Dismiss runs before the callback, so the host's handling starts with this dialog
                // already closing.
                dismiss()
                onSwitchSource?.invoke()
            }
            else -> {
                // 第一/二态：看广告，拉激励广告
                App.adsViewModel.behaviorAdd(
                    BehaviorTrigger.SEARCH_NO_RESULT_WATCH_CLICK.value, "other", "click",
                    BehaviorTrigger.SEARCH_NO_RESULT_WATCH_CLICK.desc, "dialog",
                    BehaviorTrigger.SEARCH_NO_RESULT_WATCH_CLICK.desc, "看广告", "", ""
                )
                playRewardAd()
            }
        }
    }

    /**
     * 拉起激励广告：
     * 1. onAdClose 判到账时 → dismiss 弹窗 + 回调 onAdWatched
     * 2. onAdClose 判未到账（用户跳过）时 → 仅记录日志，弹窗保持展示，方便用户再次点"看广告"
     */
    private fun playRewardAd() {
        // 防抖：连点或广告未关闭期间直接返回
        if (isWatching) {
            return
        }

        // 校验 activity 存活状态
        val activity = App.getActivityFromContext(context)
        // With no live activity, no ad is requested and isWatching stays false, so a later tap can
        // try again.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            LogUtil.d(TAG, "playRewardAd -> activity 无效，终止")
            return
        }

        // Set only after both checks pass, and cleared only in onAdClose or onVideoError.
        isWatching = true

        val adsViewModel = App.adsViewModel
        val adTrigger = AdTrigger.SEARCH_NO_RESULT_REWARDED
        // The delegate is tagged with AdTrigger.SEARCH_NO_RESULT_REWARDED and index 0, and
        // App.isVip() is passed on to showRewardAd.
        AdShowManager.showRewardAd(activity, object : RewardAdStateDelegate(
            adsViewModel,
            adTrigger.value,
            isAutoResponse = true,
            indexPosition = 0
        ) {
            override fun onAdClose(adEcpmInfo: AdCallback?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                // Cleared before the reward check, so a new tap is allowed whatever the outcome.
                this@SearchNoResultDialog.isWatching = false
                // When the reward arrived: log success, dismiss, then call onAdWatched. Otherwise
                // it only logs, and the dialog and phase stay as they are.
                if (isRewardArrived()) {
                    LogUtil.d(this@SearchNoResultDialog.TAG, "playRewardAd -> 广告完成，进入 loading")
                    App.adsViewModel.behaviorAdd(
                        BehaviorTrigger.SEARCH_NO_RESULT_SUCCESS.value, "other", "success",
                        BehaviorTrigger.SEARCH_NO_RESULT_SUCCESS.desc, "dialog",
                        BehaviorTrigger.SEARCH_NO_RESULT_SUCCESS.desc, "广告完成", "", ""
                    )
                    this@SearchNoResultDialog.dismiss()
                    onAdWatched?.invoke()
                } else {
                    LogUtil.d(this@SearchNoResultDialog.TAG, "playRewardAd -> 广告未完成")
                }
            }

            override fun onVideoError(adEcpmInfo: AdCallback?, transId: String?) {
                super.onVideoError(adEcpmInfo, transId)
                // An error clears the guard too, but logs no result and does not dismiss.
                this@SearchNoResultDialog.isWatching = false
            }
        }, App.isVip())
    }

    /**
     * 根据当前态切换 UI：换搜索文字图 + watchNow 按钮文案 + 第三态隐藏进度文本
     */
    private fun updatePhaseUi(phase: Int) {
        // Phase 1 changes only the image; phase 2 also changes the button text and hides
        // tvProgress. Phases above 2 reach else and keep the UI already applied.
        when (phase) {
            1 -> {
                binding.searchText.setImageResource(R.drawable.search_second)
            }
            2 -> {
                binding.searchText.setImageResource(R.drawable.search_third)
                binding.watchNow.text = "去切换"
                binding.tvProgress.visibility = android.view.View.GONE
            }
            else -> {
                // 其余态保持当前 UI
            }
        }
    }

    /**
     * 外部调用：切换到下一态并刷新 UI，然后显示弹窗
     */
    fun nextPhase() {
        // Example: two calls starting from 0 give phase 2, so the button switches to its switch
        // role before show() displays the dialog again.
        phase++
        updatePhaseUi(phase)
        show()
    }
}
