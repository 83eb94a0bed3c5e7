/*
 * Shows a full-screen rules dialog for consecutive red packets. Its only wired control is a
 * confirm button that dismisses it.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.databinding.DialogRedPacketRuleBinding

/**
 * 连续抢红包规则弹窗
 */
class RedPacketRuleDialog(context: Context) :
    BaseDialog<DialogRedPacketRuleBinding>(context, R.style.FullScreenDialog) {

    override fun getViewBinding(inflater: LayoutInflater): DialogRedPacketRuleBinding =
        DialogRedPacketRuleBinding.inflate(inflater)

    override fun initClick() {
        binding.tvRuleKnow.setOnClickListener { dismiss() }
    }
}
