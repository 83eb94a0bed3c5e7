/*
 * A full-screen dialog with one text field and two buttons. Submit hands the trimmed input to a
 * listener, and close is left to that listener. The dialog dismisses itself only when no listener
 * is set.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.databinding.DialogQiuFanBinding
import com.quatetia.seeplusearn.ui.activity.video.QiuFanTipListener

/**
 * 求番弹窗：输入想看的影视名称，提交与关闭交给 QiuFanTipListener
 */
class QiuFanDialog(context: Context) : BaseDialog<DialogQiuFanBinding>(context, R.style.FullScreenDialog) {

    private var tipListener: QiuFanTipListener? = null

    fun setTipListener(listener: QiuFanTipListener) {
        tipListener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogQiuFanBinding.inflate(inflater)

    override fun initClick() {
        binding.submit.setOnClickListener {
            // Trimming happens before conversion, so leading and trailing spaces never reach
            // submit. The dialog does not dismiss itself on this path.
            tipListener?.submit(binding.qiuFanEt.text.trim().toString())
        }
        binding.close.setOnClickListener {
            // With no listener set, the safe call yields null and the elvis falls through to
            // dismiss().
            tipListener?.close() ?: dismiss()
        }
    }
}
