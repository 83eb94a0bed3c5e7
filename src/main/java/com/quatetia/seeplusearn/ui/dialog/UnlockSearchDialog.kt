/*
 * Asks the user to watch a rewarded ad to unlock a search. It reports exposure on initialization
 * and a close event from the close button. The watch button only forwards to onWatchClick, and
 * dismissing on that path is left to the caller.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.databinding.DialogUnlockSearchBinding

/**
 * 搜索解锁弹窗：看激励广告解锁本次搜索
 * @param onDismiss 每次关闭（看广告、关闭按钮、返回键）都会回调
 */
class UnlockSearchDialog(
    context: Context,
    private val onWatchClick: () -> Unit,
    private val onDismiss: () -> Unit
) : BaseDialog<DialogUnlockSearchBinding>(context, R.style.FullScreenDialog) {

    override fun getViewBinding(inflater: LayoutInflater) = DialogUnlockSearchBinding.inflate(inflater)

    override fun initData() {
        // Outside touches cannot cancel. The dialog ends only through its buttons, the back key or
        // a dismiss from the caller.
        setCanceledOnTouchOutside(false)
        // Setting the listener here replaces any dismiss listener set on this dialog earlier.
        setOnDismissListener { onDismiss() }
        val trigger = BehaviorTrigger.SEARCH_UNLOCK_EXPOSE
        App.adsViewModel.behaviorAdd(trigger.value, "other", "show", trigger.desc, "dialog", trigger.desc, "曝光", "", "")
    }

    override fun initClick() {
        // 关闭弹窗由调用方在拉起广告前完成
        binding.watch.setOnClickListener { onWatchClick() }
        binding.close.setOnClickListener {
            val trigger = BehaviorTrigger.SEARCH_UNLOCK_CLOSE
            // Only the close button is reported; a back-key dismissal sends no close event.
            App.adsViewModel.behaviorAdd(trigger.value, "other", "close", trigger.desc, "dialog", trigger.desc, "关闭", "", "")
            dismiss()
        }
    }
}
