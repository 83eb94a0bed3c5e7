/*
 * Shows a full-screen dialog that recommends up to three apps, picked at random from
 * AppDataManager's jump config or from RetainJumpBean's default list when the config is empty, and
 * records the day it was shown, separately for each type, through SpUtil. show() does nothing when
 * the global switch is off; otherwise it stores today's date and logs an exposure event. onCreate
 * sizes the window, sets the dismiss and cancel listeners, then init fills the titles, the adapter
 * and the later button. An item click logs an event, then goes either to the caller's listener or
 * to JumpAppUtil.openApp, whose result is logged as success or fail.
 */
package com.quatetia.seeplusearn.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.JumpAppUtil
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.video.RetainJumpBean
import com.quatetia.seeplusearn.ui.adapter.video.JumpAppAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 全屏跳转推荐弹窗。
 * @param type TYPE_VIDEO=视频 / TYPE_TASK=任务，按类型记录当天是否已弹出
 * 内容从 [AppDataManager.getCommonJumpConfigData] 随机取 [MAX_SHOW_COUNT] 个展示。
 */
class RetainJumpDialog(
    context: Context,
    private val type: Int = TYPE_VIDEO
) : Dialog(context, R.style.FullScreenDialog) {

    /**
     * Per-day state is shared by all instances: each type stores the date it was last shown as a
     * yyyyMMdd string under its own SpUtil key.
     */
    companion object {
        const val TYPE_VIDEO = 1   // 视频
        const val TYPE_TASK  = 2   // 任务

        private const val MAX_SHOW_COUNT = 3

        /**
         * The key includes the type, so TYPE_TASK uses KEY_RETAIN_JUMP_DATE_2, and video and task
         * are tracked on their own.
         */
        private fun dateSpKey(type: Int) = "KEY_RETAIN_JUMP_DATE_$type"

        /**
         * Formats the current date in the device's default time zone, with a new SimpleDateFormat
         * built on each call, so no formatter state is shared.
         */
        private fun todayStr(): String =
            SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

        /**
         * Returns true only when the stored string equals today's, so a date stored on any earlier
         * day gives false and the check resets at local midnight.
         */
        fun hasShownToday(context: Context, type: Int): Boolean =
            SpUtil.getString(context, dateSpKey(type), "") == todayStr()

        fun markShownToday(context: Context, type: Int) {
            SpUtil.putString(context, dateSpKey(type), todayStr())
        }
    }

    private var recyclerView: RecyclerView? = null
    private var tvLater: TextView? = null
    private var jumpAppAdapter: JumpAppAdapter? = null
    /**
     * Guards reportClose so the close event is logged at most once, even if both the later button
     * and a cancel run it.
     */
    private var closeReported = false

    /** 内部点击 App 回调，不传则默认 JumpAppUtil */
    private var onJumpClickListener: ((RetainJumpBean) -> Unit)? = null
    /** 点击 tvLater 时触发 */
    private var onLaterClickListener: (() -> Unit)? = null

    // ─── 标题/子标题按类型区分 ────────────────────────────────────────────

    private fun getTitleText(): String = when (type) {
        TYPE_TASK -> "做任务做累了，去玩玩别的吧"
        else      -> "刷累啦？换个乐子"
    }

    private fun getSubtitleText(): String = when (type) {
        TYPE_TASK -> "任务歇一歇，体验更多有趣内容"
        else      -> "短视频看久了，试试这些好玩内容"
    }

    // ─── 生命周期 ─────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_retain_jump)
        // Outside taps do not close the dialog; it closes through tvLater or through a cancel such
        // as a back press.
        setCanceledOnTouchOutside(false)
        window?.let {
            // Full-screen window with a transparent background, so only the layout's own views
            // show over a 0.6 dim.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setDimAmount(0.6f)
        }
        recyclerView = findViewById(R.id.recyclerView)
        tvLater = findViewById(R.id.tvLater)

        // Each dismissal, whether from tvLater or from a cancel, ends in
        // AdShowManager.showDialogCloseIntersAd.
        setOnDismissListener {
            AdShowManager.showDialogCloseIntersAd(context)
        }
        // A cancel logs the close event here; tvLater logs it itself before calling dismiss,
        // because dismiss alone does not run the cancel listener.
        setOnCancelListener { reportClose() }
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tvTitle)?.text = getTitleText()
        findViewById<TextView>(R.id.tvSubtitle)?.text = getSubtitleText()

        val adapter = JumpAppAdapter(context, R.layout.item_retain_jump_app, true).apply {
            setList(buildJumpList())
            setOnItemClickListener { _, _, bean ->
                if (bean == null) return@setOnItemClickListener
                App.adsViewModel.behaviorAdd(
                    BehaviorTrigger.RETAIN_JUMP_CLICK.value, "other", "click",
                    BehaviorTrigger.RETAIN_JUMP_CLICK.desc, "dialog",
                    bean.title, "点击", "", bean.packageName ?: ""
                )
                // invoke returns Unit when a listener is set, so the elvis branch runs only when
                // none is set; only that default JumpAppUtil path reports a success or fail
                // result.
                onJumpClickListener?.invoke(bean)
                    ?: JumpAppUtil.openApp(this@RetainJumpDialog.context, bean.packageName, bean.downloadUrl) { success ->
                        reportJumpResult(success, bean.packageName)
                    }
            }
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // Kept so setList can refresh the list after creation; before onCreate it is null and
        // setList does nothing.
        jumpAppAdapter = adapter

        tvLater?.setOnClickListener {
            // The close is logged before dismiss, and the caller's listener runs after the dialog
            // has started closing.
            reportClose()
            dismiss()
            onLaterClickListener?.invoke()
        }
    }

    /** 从配置随机取 [MAX_SHOW_COUNT] 个，配置为空时用默认列表 */
    private fun buildJumpList(): List<RetainJumpBean> {
        val config = AppDataManager.getCommonJumpConfigData()
        // Example: a config giving 5 beans shows 3 of them at random; 2 beans shows both; 0 beans
        // falls back to the default list, which is then shuffled and cut the same way.
        val all = RetainJumpBean.fromConfig(config).ifEmpty { RetainJumpBean.getDefaultList() }
        return all.shuffled().take(MAX_SHOW_COUNT)
    }

    private fun reportClose() {
        if (closeReported) return
        closeReported = true
        App.adsViewModel.behaviorAdd(
            BehaviorTrigger.RETAIN_JUMP_CLOSE.value, "other", "close",
            BehaviorTrigger.RETAIN_JUMP_CLOSE.desc, "dialog",
            BehaviorTrigger.RETAIN_JUMP_CLOSE.desc, "关闭", "", ""
        )
    }

    /**
     * Chooses RETAIN_JUMP_SUCCESS when success is true and RETAIN_JUMP_FAIL otherwise, and logs it
     * with the package name, or an empty string when that is null.
     */
    private fun reportJumpResult(success: Boolean, packageName: String?) {
        (BehaviorTrigger.RETAIN_JUMP_SUCCESS.takeIf { success }
            ?: BehaviorTrigger.RETAIN_JUMP_FAIL)
            .let { t ->
                App.adsViewModel.behaviorAdd(
                    t.value, "other", if (success) "success" else "fail",
                    t.desc, "dialog", t.desc,
                    if (success) "跳转成功" else "跳转失败", "", packageName ?: ""
                )
            }
    }

    // ─── 对外接口 ─────────────────────────────────────────────────────────

    /** 内部点击 App 回调，不设置则使用默认 JumpAppUtil */
    fun setOnJumpClickListener(listener: ((RetainJumpBean) -> Unit)?) { onJumpClickListener = listener }
    /** 点击 tvLater 时触发 */
    fun setOnLaterClickListener(listener: (() -> Unit)?) { onLaterClickListener = listener }

    /** 指定展示列表，传 null 时重新随机生成 */
    fun setList(list: List<RetainJumpBean>?) {
        // A null list draws a new random list from the config; the adapter content is replaced,
        // then the whole list is redrawn.
        jumpAppAdapter?.setList(list ?: buildJumpList())
        jumpAppAdapter?.notifyDataSetChanged()
    }

    /**
     * When isCommonJumpEnabled is false, the dialog does not show, does not mark the day and logs
     * no exposure. When it is true, the day is marked on every call, whatever hasShownToday
     * returns, so the caller has to make that check.
     */
    override fun show() {
        // 总开关关闭，不弹
        if (!AppDataManager.isCommonJumpEnabled()) return

        // 标记今天已弹出
        markShownToday(context, type)

        super.show()
        App.adsViewModel.behaviorAdd(
            BehaviorTrigger.RETAIN_JUMP_EXPOSE.value, "other", "show",
            BehaviorTrigger.RETAIN_JUMP_EXPOSE.desc, "dialog",
            BehaviorTrigger.RETAIN_JUMP_EXPOSE.desc, "曝光", "", ""
        )
    }
}
