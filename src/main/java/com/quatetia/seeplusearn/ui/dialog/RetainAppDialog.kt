/*
 * Shows a full-screen list of recommended apps built from the common jump config, lets the user
 * pick one and claim, and logs exposure, clicks, jump results and close as behavior events. show()
 * opens the dialog only when common jump is enabled, and it records today's date first; the
 * companion date helpers let callers limit it to one showing per calendar day. The claim button
 * either hands off to onClaimClick or opens the selected app, and the dialog stays open.
 * closeReported keeps the close event to one report per instance, and closeNotified does the same
 * for closeListener.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.JumpAppUtil
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData
import com.quatetia.seeplusearn.ui.adapter.RetainAppAdapter
import com.quatetia.seeplusearn.ui.adapter.RetainAppBean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 留存应用推荐弹窗
 */
class RetainAppDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    /**
     * These view fields stay null until onCreate looks them up, so a setData call before then only
     * updates the adapter.
     */
    private var recyclerView: RecyclerView? = null
    private var tvClaim: TextView? = null
    private var ivClose: ImageView? = null
    private val retainAppAdapter = RetainAppAdapter()
    private var closeReported = false
    private var closeNotified = false

    /**
     * 关闭按钮回调
     */
    var onCloseClick: (() -> Unit)? = null

    /**
     * 奖励领取按钮点击回调
     */
    var onClaimClick: (() -> Unit)? = null

    /**
     * 选择列表item的回调
     */
    var onItemClick: ((RetainAppBean) -> Unit)? = null

    /**
     * 通知关闭
     */
    var closeListener: (() -> Unit)? = null

    /**
     * Outside touches are ignored; a cancel, such as the back key on a cancelable dialog, goes
     * through notifyClose.
     */
    init {
        setCanceledOnTouchOutside(false)
        setOnCancelListener { notifyClose() }
    }

    companion object {
        /**
         * Formats the device's current local date as an eight-digit year-month-day string; equal
         * strings mean the same calendar day.
         */
        private fun todayStr(): String =
            SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

        /**
         * 是否今日已展示过（跨重启有效，自然日粒度）
         */
        fun hasShownToday(context: Context): Boolean {
            // Compares the stored string with today's date, so a mark from an earlier day, even
            // before a restart, gives false.
            return SpUtil.getString(context, "KEY_RETAIN_APP_DATE", "") == todayStr()
        }

        /**
         * 标记今日已展示
         */
        fun markShownToday(context: Context) {
            SpUtil.putString(context, "KEY_RETAIN_APP_DATE", todayStr())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_retain_app)
        recyclerView = findViewById(R.id.recyclerView)
        tvClaim = findViewById(R.id.button)
        ivClose = findViewById(R.id.close)
        initRecyclerView()
        initClick()
    }

    /**
     * 点击：
     * 1）如果上层有设置[onClaimClick]，则直接使用onClaimClick
     * 2）如果上层没设置[onClaimClick]，则打开列表中已选中的APP
     */
    private fun initClick() {
        tvClaim?.setOnClickListener {
            // The selection is read first so the event carries the chosen app's name and package;
            // with nothing selected it falls back to the trigger description and an empty package.
            val currentBean: RetainAppBean? = retainAppAdapter.getSelectedBean()
            App.adsViewModel.behaviorAdd(
                BehaviorTrigger.RETAIN_APP_CLICK.value,
                "other",
                "click",
                BehaviorTrigger.RETAIN_APP_CLICK.desc,
                "dialog",
                currentBean?.name ?: BehaviorTrigger.RETAIN_APP_CLICK.desc,
                "立即领取",
                "",
                currentBean?.packageName ?: ""
            )
            // A set onClaimClick fully replaces the default jump, and the selection is then used
            // only for the log.
            if (onClaimClick != null) {
                onClaimClick?.invoke()
            } else { // 跳转已选中的应用，不关闭弹窗
                openSelectedApp()
            }
        }

        // Reports close, runs onCloseClick, then dismisses; a later cancel finds closeReported
        // already set and sends no second report.
        ivClose?.setOnClickListener {
            reportClose()
            onCloseClick?.invoke()
            dismiss()
        }
    }

    private fun initRecyclerView() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = retainAppAdapter

        // The list is filled from the stored config as soon as the views exist; setData can be
        // called again later to replace it.
        val configData: CommonJumpConfigData? = AppDataManager.getCommonJumpConfigData()
        setData(configData)

        // Each selection from the adapter is logged with the bean's name and package before
        // onItemClick runs.
        retainAppAdapter.onItemSelected = { bean ->
            App.adsViewModel.behaviorAdd(
                BehaviorTrigger.RETAIN_APP_CLICK.value,
                "other",
                "click",
                BehaviorTrigger.RETAIN_APP_CLICK.desc,
                "dialog",
                bean.name,
                "点击",
                "",
                bean.packageName ?: ""
            )
            onItemClick?.invoke(bean)
        }
    }

    /**
     * 弹窗取消时上报关闭，并仅通知一次 [closeListener]
     */
    private fun notifyClose() {
        // reportClose has its own guard, so the close event stays a one-time send even if
        // notifyClose runs again.
        reportClose()
        if (closeNotified) return
        closeNotified = true
        closeListener?.invoke()
    }

    private fun openSelectedApp() {
        val selectedBean: RetainAppBean? = retainAppAdapter.getSelectedBean()
        if (selectedBean == null) {
            ToastUtil.showMessage("暂无福利可领取")
            return
        }
        // The result callback logs success or failure together with the selected package name.
        JumpAppUtil.openApp(context,
            packageName = selectedBean.packageName,
            downloadUrl = selectedBean.downloadUrl
        ) { success ->
            reportJumpResult(success, selectedBean.packageName)
        }
    }

    private fun reportClose() {
        if (closeReported) return
        closeReported = true
        App.adsViewModel.behaviorAdd(
            BehaviorTrigger.RETAIN_APP_CLOSE.value,
            "other",
            "close",
            BehaviorTrigger.RETAIN_APP_CLOSE.desc,
            "dialog",
            BehaviorTrigger.RETAIN_APP_CLOSE.desc,
            "关闭",
            "",
            ""
        )
    }

    private fun reportJumpResult(success: Boolean, packageName: String?) {
        // Example: a true result gives RETAIN_APP_SUCCESS with the action success, and a false one
        // gives RETAIN_APP_FAIL with the action fail.
        val trigger: BehaviorTrigger = when {
            success -> BehaviorTrigger.RETAIN_APP_SUCCESS
            else -> BehaviorTrigger.RETAIN_APP_FAIL
        }
        App.adsViewModel.behaviorAdd(
            trigger.value,
            "other",
            if (success) "success" else "fail",
            trigger.desc,
            "dialog",
            trigger.desc,
            if (success) "跳转成功" else "跳转失败",
            "",
            packageName ?: ""
        )
    }

    /**
     * 设置列表数据
     */
    fun setData(data: CommonJumpConfigData?) {
        // Example: a null config, or one with selfEnabled false, gives an empty list, which hides
        // the RecyclerView; otherwise the beans come from RetainAppBean.fromConfig.
        val beans: List<RetainAppBean> = if (data != null && data.selfEnabled) {
            RetainAppBean.fromConfig(data)
        } else {
            emptyList()
        }
        recyclerView?.visibility = if (beans.isEmpty()) View.GONE else View.VISIBLE
        retainAppAdapter.setData(beans)
    }

    override fun show() {
        // 未开启通用跳转时不展示
        if (!AppDataManager.isCommonJumpEnabled()) return
        // 先标记今日已展示，再弹出
        markShownToday(context)
        // The exposure event is sent only after super.show(), so an early return above logs
        // nothing and marks nothing.
        super.show()
        App.adsViewModel.behaviorAdd(
            BehaviorTrigger.RETAIN_APP_EXPOSE.value,
            "other",
            "show",
            BehaviorTrigger.RETAIN_APP_EXPOSE.desc,
            "dialog",
            BehaviorTrigger.RETAIN_APP_EXPOSE.desc,
            "曝光",
            "",
            ""
        )
    }
}
