/*
 * Holds one global floating treasure view together with its current dialog and a claim callback.
 * Attaching binds and shows the view, and a tap opens a dialog that cannot be cancelled by
 * touching outside. Claiming reports, dismisses the dialog, hides the float and runs the callback.
 * showFloat makes the float visible again afterwards.
 */
package com.quatetia.seeplusearn.view.treasure

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.databinding.DialogTreasureBinding

/**
 * 悬浮宝箱：点击打开宝箱弹窗；「立即领取」关闭弹窗、隐藏悬浮宝箱并回调 onClaim（看激励广告），
 * 广告结束后由 TreasureRewardAdDelegate 调用 [showFloat] 恢复
 */
object TreasureFloatManager {

    /**
     * Only the most recently attached view is held.
     */
    private var floatView: View? = null

    private var dialog: Dialog? = null

    private var onClaim: (() -> Unit)? = null

    /**
     * 绑定页面上的宝箱视图；页面销毁时调用 [detach]
     */
    fun attach(view: View, onClaim: () -> Unit) {
        floatView = view
        this.onClaim = onClaim
        view.visibility = View.VISIBLE
        view.setOnClickListener { showDialog(view) }
    }

    fun detach(view: View) {
        // Identity check: if page A detaches after page B has attached, B's view, dialog and
        // callback stay in place.
        if (floatView !== view) return
        dialog?.dismiss()
        dialog = null
        floatView = null
        onClaim = null
    }

    fun showFloat() {
        floatView?.visibility = View.VISIBLE
    }

    /**
     * False when no dialog was ever created or the last one has been dismissed.
     */
    fun isTreasureDialogOpen(): Boolean = dialog?.isShowing == true

    private fun showDialog(view: View) {
        // Stops a second tap from stacking another dialog while one is still showing.
        if (isTreasureDialogOpen()) return
        val binding = DialogTreasureBinding.inflate(LayoutInflater.from(view.context))
        val treasureDialog = Dialog(view.context, R.style.FullScreenDialog)
        treasureDialog.setContentView(binding.root)
        treasureDialog.setCanceledOnTouchOutside(false)
        binding.btnClaim.setOnClickListener {
            behaviorAdd(BehaviorTrigger.SMALL_BOX_CLICK, "click", "领取奖励")
            treasureDialog.dismiss()
            // 广告期间隐藏悬浮宝箱
            view.visibility = View.GONE
            // The callback is read at click time. After detach it is null, and the claim then only
            // hides the float.
            onClaim?.invoke()
        }
        binding.btnClose.setOnClickListener { treasureDialog.dismiss() }
        // Stored before show so that isTreasureDialogOpen and detach can reach it. The close
        // button only dismisses and leaves the float visible.
        dialog = treasureDialog
        treasureDialog.show()
        behaviorAdd(BehaviorTrigger.SMALL_BOX_SHOW, "show", "曝光")
    }

    private fun behaviorAdd(trigger: BehaviorTrigger, operationType: String, beans: String) {
        App.adsViewModel.behaviorAdd(
            trigger.value, "other", operationType, trigger.desc, "dialog", trigger.desc, beans, "", ""
        )
    }
}
