/*
 * Shows a coin reward with a watch-to-double button. The button only calls onDoubleConfirm and
 * leaves the dialog open, so the caller can later call onDoubleSuccess to update it in place.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.databinding.DialogCoinDoubleBinding

/**
 * 金币翻倍弹窗（赚钱页兑换、影视搜索共用）
 * @param onClaimDouble 不翻倍直接领取 / 关闭
 * @param onDoubleConfirm 点击「看视频翻倍」，翻倍成功后调用方再调 [onDoubleSuccess]
 */
class CoinDoubleDialog(
    context: Context,
    private val coins: Long,
    private val doubledCoins: Long,
    private val onClaimDouble: () -> Unit,
    private val onDoubleConfirm: () -> Unit
) : BaseDialog<DialogCoinDoubleBinding>(context, R.style.FullScreenDialog) {

    override fun getViewBinding(inflater: LayoutInflater): DialogCoinDoubleBinding =
        DialogCoinDoubleBinding.inflate(inflater)

    override fun initData() {
        setCanceledOnTouchOutside(false)
        binding.tvCoinDoubleCoins.text = "恭喜获得${coins}金币"
        binding.tvCoinDoubleAction.text = "看视频翻倍领取${doubledCoins}金币"
    }

    override fun initClick() {
        binding.tvCoinDoubleAction.setOnClickListener { onDoubleConfirm() }
        // Dismisses first, then calls onClaimDouble. This also runs after a successful double,
        // when the button reads 开心收下.
        binding.tvCoinDoubleClose.setOnClickListener {
            dismiss()
            onClaimDouble()
        }
    }

    /** 翻倍成功：展示翻倍后合计金币（传 0 时用构造时的翻倍金币） */
    fun onDoubleSuccess(coins: Long) {
        // Non-positive coins fall back to the constructor value; for example, onDoubleSuccess(0)
        // with doubledCoins 200 shows 200, while 350 shows 350.
        val total = if (coins > 0) coins else doubledCoins
        binding.tvCoinDoubleCoins.text = "翻倍成功，共获得${total}金币"
        binding.tvCoinDoubleAction.visibility = View.GONE
        binding.tvCoinDoubleClose.text = "开心收下"
    }
}
