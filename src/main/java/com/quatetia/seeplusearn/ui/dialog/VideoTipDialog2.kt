/*
 * A full-screen viewing tip. On initialization it passes its ad container to the listener so a
 * banner can be requested. On confirm it dismisses itself first and then tells the listener to
 * close.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.databinding.DialogVideoTip2Binding

/**
 * 去播放页前的观影提示弹窗：展示时请求底部 banner，点「我知道了」关闭后回调 close 跳转
 */
class VideoTipDialog2(context: Context) : BaseDialog<DialogVideoTip2Binding>(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun close()
        fun showBanner(adsView: FrameLayout?)
    }

    private var tipListener: TipListener? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogVideoTip2Binding.inflate(inflater)

    override fun initData() {
        // If no listener has been set by the time initData runs, no banner is requested.
        tipListener?.showBanner(binding.adsView)
    }

    override fun initClick() {
        binding.confirm.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }
}
