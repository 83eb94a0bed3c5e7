/*
 * Offers a full-screen choice between unlocking one source or all sources. It reports an exposure
 * event when initialized and a separate behavior event for each button. Both unlock buttons
 * dismiss before invoking their callback, so the callback runs with the dialog already closed. The
 * close button only reports and dismisses.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.databinding.DialogSourceUnlockBinding

/**
 * 换源解锁弹窗：解锁一个（1 次激励广告）或解锁全部（3 次激励广告），点击后关闭弹窗再回调
 */
class SourceUnlockDialog(
    context: Context,
    private val onOneClick: () -> Unit,
    private val onAllClick: () -> Unit
) : BaseDialog<DialogSourceUnlockBinding>(context, R.style.FullScreenDialog) {

    override fun getViewBinding(inflater: LayoutInflater) = DialogSourceUnlockBinding.inflate(inflater)

    override fun initData() {
        // Outside touches cannot cancel. Apart from the back key, every exit goes through a button
        // that records its own event.
        setCanceledOnTouchOutside(false)
        report(BehaviorTrigger.SOURCE_UNLOCK_EXPOSE, "show", "曝光")
    }

    override fun initClick() {
        binding.unlockOne.setOnClickListener {
            report(BehaviorTrigger.SOURCE_UNLOCK_ONE_CLICK, "click", "解锁一个")
            dismiss()
            onOneClick()
        }
        binding.unlockAll.setOnClickListener {
            report(BehaviorTrigger.SOURCE_UNLOCK_ALL_CLICK, "click", "解锁全部")
            dismiss()
            onAllClick()
        }
        binding.close.setOnClickListener {
            report(BehaviorTrigger.SOURCE_UNLOCK_CLOSE, "close", "关闭")
            dismiss()
        }
    }

    private fun report(trigger: BehaviorTrigger, result: String, beans: String) {
        // Maps onto the nine positional reporting fields. It uses the trigger's value and
        // description, a fixed operation type "other" and component "dialog", and empty extra JSON
        // and remark.
        App.adsViewModel.behaviorAdd(trigger.value, "other", result, trigger.desc, "dialog", trigger.desc, beans, "", "")
    }
}
