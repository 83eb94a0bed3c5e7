/*
 * One layout serves two flows, chosen by the factory. signIn keeps the dialog open on its button
 * and has no close callback. exchange dismisses before calling onDouble and calls onClose from the
 * close icon. The texts are set once in initData.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.databinding.DialogCoinSignBinding

/**
 * 金币弹窗：新人签到（看广告领取）与兑换成功（看广告翻倍）共用，由 [signIn] / [exchange] 创建
 */
class CoinSignDialog private constructor(
    context: Context,
    private val title: String,
    private val desc: String,
    private val actionText: String,
    /** 点击按钮；签到弹窗保持显示，由调用方在广告链结束后关闭 */
    private val onAction: () -> Unit,
    private val dismissOnAction: Boolean,
    private val onClose: (() -> Unit)?
) : BaseDialog<DialogCoinSignBinding>(context, R.style.FullScreenDialog) {

    companion object {
        /** 新人签到：需看 total 个激励视频，current 为已看数 */
        fun signIn(context: Context, current: Int, total: Int, onAction: () -> Unit): CoinSignDialog =
            CoinSignDialog(context, "新人签到", "观看${total}个视频即可签到（$current/$total）", "去观看", onAction, false, null)

        /** 兑换成功：展示到账现金，可看视频翻倍 */
        fun exchange(context: Context, cash: Double, onDouble: () -> Unit, onClose: () -> Unit): CoinSignDialog {
            // Whole amounts drop the decimals, and other amounts get two places in the default
            // locale: 3.0 shows +3元, while 1.5 shows +1.50元.
            val cashText = if (cash == cash.toLong().toDouble()) "${cash.toLong()}" else "%.2f".format(cash)
            return CoinSignDialog(context, "兑换成功", "+${cashText}元", "看视频翻倍", onDouble, true, onClose)
        }
    }

    override fun getViewBinding(inflater: LayoutInflater): DialogCoinSignBinding =
        DialogCoinSignBinding.inflate(inflater)

    override fun initData() {
        binding.tvCoinSignTitle.text = title
        binding.tvCoinSignDesc.text = desc
        binding.tvCoinSignAction.text = actionText
    }

    override fun initClick() {
        binding.tvCoinSignAction.setOnClickListener {
            // For the sign-in dialog this is false, so repeated taps keep calling onAction while
            // the dialog stays up.
            if (dismissOnAction) dismiss()
            onAction()
        }
        binding.ivCoinSignClose.setOnClickListener {
            // Closing always dismisses. onClose is null for sign-in, so nothing else runs there.
            dismiss()
            onClose?.invoke()
        }
    }
}
