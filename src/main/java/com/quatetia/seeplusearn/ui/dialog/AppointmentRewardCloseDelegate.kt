/*
 * Handles the close of a rewarded ad launched from AppointmentDialog: after the base close
 * handling, a granted reward on an appointment request saves today's date under the appointment
 * key and shows a confirmation toast.
 */
package com.quatetia.seeplusearn.ui.dialog

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

import adsdk.AdCallback

/**
 * 预约弹窗的激励广告关闭监听：奖励到账且为预约时记录预约日期，最后关闭弹窗
 */
class AppointmentRewardCloseDelegate(
    private val appoint: Boolean,
    private val dialog: AppointmentDialog,
    vm: AdsViewModel,
    triggerCode: String,
) : RewardAdStateDelegate(vm, triggerCode, isAutoResponse = true, indexPosition = 0) {
    override fun onAdClose(
        adEcpmInfo: AdCallback?,
        transId: String?
    ) {
        super.onAdClose(adEcpmInfo, transId)
        // Both conditions must hold, so a closed ad without reward, or a non-appointment flow,
        // saves nothing, yet the dialog below is still dismissed either way.
        if (appoint && isRewardArrived()){
            SpUtil.putString(App.instance, "KEY_APPOINTMENT_DATE", dialog.todayStr())
            ToastUtil.showMessage("已预约成功")
            LogUtil.d(dialog.TAG,"appoint success, date=${dialog.todayStr()}")
        }
        dialog.dismiss()
    }
}
