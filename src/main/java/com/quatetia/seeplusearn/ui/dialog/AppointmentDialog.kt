/*
 * Shows the appointment prompt and reports its exposure and clicks through
 * App.adsViewModel.behaviorAdd. Both the appoint and the close button lead into a rewarded ad. The
 * dialog cannot be dismissed by an outside touch or by back, so it closes only through the ad
 * delegate. MainActivity calls todayStr to decide whether to show it.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.content.Context
import android.view.LayoutInflater

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.common.base.BaseDialog
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.databinding.DialogAppointmentBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 首页预约弹窗。
 *
 * 「立即预约」和关闭按钮都先看一个激励广告，由 [AppointmentRewardCloseDelegate] 在广告关闭后处理：
 * 预约且奖励到账时记录今日日期（KEY_APPOINTMENT_DATE），最后关闭弹窗。
 */
class AppointmentDialog(context: Context) :
    BaseDialog<DialogAppointmentBinding>(context, R.style.FullScreenDialog) {

    val TAG = "AppointmentDialog"

    /**
     * yyyyMMdd，设备当前时区的自然日
     */
    fun todayStr(): String = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

    override fun getViewBinding(inflater: LayoutInflater) = DialogAppointmentBinding.inflate(inflater)

    override fun initData() {
        setCanceledOnTouchOutside(false)
        // 关闭也要先看广告：返回键不能关闭
        setCancelable(false)
        report(BehaviorTrigger.APPOINTMENT_EXPOSE, "show", "曝光")
    }

    override fun initClick() {
        binding.btnAppoint.setOnClickListener {
            report(BehaviorTrigger.APPOINTMENT_CLICK, "click", "立即预约")
            // Passing true here rather than false, as in the close handler, is what marks an
            // appointment; the trigger value also differs.
            showRewardAd(true, BehaviorTrigger.APPOINTMENT_CLICK.value)
        }
        binding.close.setOnClickListener {
            report(BehaviorTrigger.APPOINTMENT_CLOSE, "close", "关闭")
            showRewardAd(false, BehaviorTrigger.APPOINTMENT_CLOSE.value)
        }
    }

    /**
     * 激励广告关闭后由 [AppointmentRewardCloseDelegate] 关闭弹窗，预约时记录日期
     */
    private fun showRewardAd(appoint: Boolean, trigger: String) {
        AdShowManager.showRewardAd(
            App.getActivityFromContext(context),
            AppointmentRewardCloseDelegate(appoint, this, App.adsViewModel, trigger),
            App.isVip()
        )
    }

    private fun report(trigger: BehaviorTrigger, result: String, beans: String) {
        // All three events share this fixed argument layout: category other, source dialog, the
        // trigger description twice, the given label, and two trailing arguments left blank.
        App.adsViewModel.behaviorAdd(
            trigger.value,
            "other",
            result,
            trigger.desc,
            "dialog",
            trigger.desc,
            beans,
            "",
            ""
        )
    }
}
