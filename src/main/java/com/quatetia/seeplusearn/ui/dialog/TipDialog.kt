/*
 * A generic full-screen prompt showing a caller-supplied title, message and two button labels.
 * Both buttons only dismiss, and no callback tells the caller which one was pressed.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.databinding.DialogTipBinding

/**
 * @Description: 通用提示弹窗：标题、内容、左右两个按钮，点击后关闭
 */
class TipDialog(
    context: Context,
    private val title: String,
    private val message: String,
    private val leftBtn: String,
    private val rightBtn: String
) : BaseDialog<DialogTipBinding>(context, R.style.FullScreenDialog) {

    override fun getViewBinding(inflater: LayoutInflater): DialogTipBinding = DialogTipBinding.inflate(inflater)

    override fun initData() {
        // All four texts come from constructor values set in initData, so they stay fixed for the
        // life of the dialog.
        binding.tipTitle.text = title
        binding.tipMessage.text = message
        binding.tipLeft.text = leftBtn
        binding.tipRight.text = rightBtn
    }

    override fun initClick() {
        binding.tipLeft.setOnClickListener { dismiss() }
        binding.tipRight.setOnClickListener { dismiss() }
    }
}
