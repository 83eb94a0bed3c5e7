/*
 * Drives a coin-earning page: initData builds the seven sign-in nodes and two lists and requests
 * the profile, and each server result returns through a view-model LiveData that initObserver
 * routes to a handler, which redraws the bound views. User actions (newbie sign-in, red-packet
 * grab, coin exchange and its doubling, extra-task claim, withdraw jump) are first checked against
 * the last loaded profile. Most then play a rewarded ad through an anonymous
 * RewardAdStateDelegate, and a valid reward sends the matching view-model request. After most
 * successes the profile is reloaded, so the page is redrawn from server data; sign-in and grab
 * first add the reward to the coin label on screen. Two main-thread handlers run separate loops: a
 * notice marquee that flips texts with animations, and a stay timer that counts visible time and
 * after ten minutes tries to show a retain dialog, at most once per day, which onDestroyView tears
 * down with both loops.
 */
package com.quatetia.seeplusearn.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.ad.AdTrigger
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.base.BaseFragment
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.extensions.setOnSafeClickListener
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.data.api.ExtraTaskClaimRequest
import com.quatetia.seeplusearn.data.api.SignInClaimRequest
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.BoxPageNameResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.CoinDoubleRewardVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.CoinExchangeResultVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.ContinuousRedPacketDayVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.ContinuousRedPacketStatusVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.ExtraTaskClaimResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.ExtraTaskVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.NewbieSignInDayVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.NewbieSignInStatusVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.RedPacketGrabResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.SignInClaimResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.WangZhuanProfileResponse
import com.quatetia.seeplusearn.databinding.FragmentWangzhuanBinding
import com.quatetia.seeplusearn.databinding.ItemWangzhuanSignDayBinding
import com.quatetia.seeplusearn.ui.activity.MainActivity
import com.quatetia.seeplusearn.ui.adapter.WangZhuanRedPackage
import com.quatetia.seeplusearn.ui.adapter.WangZhuanRedPackageAdapter
import com.quatetia.seeplusearn.ui.adapter.WangZhuanTask
import com.quatetia.seeplusearn.ui.adapter.WangZhuanTaskAdapter
import com.quatetia.seeplusearn.ui.dialog.CoinDoubleDialog
import com.quatetia.seeplusearn.ui.dialog.CoinSignDialog
import com.quatetia.seeplusearn.ui.dialog.RedPacketRuleDialog
import com.quatetia.seeplusearn.ui.dialog.RetainJumpDialog
import com.quatetia.seeplusearn.view.treasure.TreasureFloatManager
import com.quatetia.seeplusearn.viewmodel.WangZhuanViewModel
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

import adsdk.AdCallback

/**
 * Click handlers read viewModel.profileResult.value rather than a local copy, so any action taken
 * before the first profile arrives is refused with a toast; sign-in, grab and exchange also
 * request a reload in that case.
 */
class WangZhuanFragment : BaseFragment<FragmentWangzhuanBinding, WangZhuanViewModel>() {

    private val TAG = "WangZhuanFragment"

    companion object {
        fun newInstance() = WangZhuanFragment()

        /** 页面停留累计达阈值后，弹出挽留跳转弹窗（毫秒，10 分钟） */
        private const val STAY_DURATION_TO_SHOW_RETAIN = 10 * 60 * 1000L

        /**
         * Poll period of stayTickRunnable while the threshold has not been reached; with the
         * 10-minute threshold an uninterrupted visible stay runs about 600 ticks before the first
         * attempt.
         */
        private const val STAY_TICK_INTERVAL_MS = 1000L
        /**
         * Slower re-poll used once the threshold is met but showRetainJumpDialog declines, for
         * example while a loading or another dialog is on screen.
         */
        private const val STAY_RETRY_INTERVAL_MS = 3_000L
    }

    /**
     * Created in initData over the tasks list; later changes go through its updateItems and
     * removeItem rather than through tasks.
     */
    private lateinit var taskAdapter: WangZhuanTaskAdapter
    private lateinit var redPackageAdapter: WangZhuanRedPackageAdapter
    private lateinit var adsViewModel: AdsViewModel

    /**
     * List handed to the task adapter when it is built.
     */
    private val tasks = mutableListOf<WangZhuanTask>()
    private val redPackages = mutableListOf<WangZhuanRedPackage>()
    /**
     * Holds exactly seven day-item bindings, index 0 being day 1, filled by setupSignDays in the
     * same order as the children of llSignDays.
     */
    private val signDayBindings = mutableListOf<ItemWangzhuanSignDayBinding>()

    /**
     * Progress dialog of the multi-ad sign-in, kept so the ad chain can dismiss it after the last
     * ad and so the retain dialog waits while it is showing.
     */
    private var signInDialog: CoinSignDialog? = null

    /** 金币翻倍弹窗（兑换成功后弹出） */
    private var coinDoubleDialog: CoinDoubleDialog? = null
    /**
     * Ad transaction id shared by both doubling flows; each flow overwrites it on show and on a
     * valid reward, keeps the previous value when the SDK passes null, and sends it to the view
     * model. It starts as an empty string.
     */
    private var exchangeDoubleAdUniqueId: String = ""

    /**
     * Current marquee texts; the flip runnable reads this field, not its start argument, so it
     * always uses the latest list.
     */
    private var noticeTexts: List<String> = emptyList()
    /**
     * Index of the text now in tvNotice, advanced modulo the list size on each flip.
     */
    private var noticeIndex: Int = 0
    /**
     * Handler used only by the marquee, so removeCallbacksAndMessages(null) on it clears the flips
     * without touching the stay timer.
     */
    private val noticeHandler = Handler(Looper.getMainLooper())
    /**
     * Reference to the running flip loop; cleared together with the handler on restart and in
     * onDestroyView.
     */
    private var noticeFlipRunnable: Runnable? = null

    private val stayHandler = Handler(Looper.getMainLooper())
    /**
     * Milliseconds from closed visible segments; currentStayElapsedMs adds the open segment on the
     * fly.
     */
    private var stayElapsedMs = 0L
    /**
     * elapsedRealtime at which the open visible segment began; only read while isStayTiming is
     * true.
     */
    private var staySegmentStartMs = 0L
    /**
     * True while a segment is open and a tick is queued; start and pause use it to ignore repeated
     * calls.
     */
    private var isStayTiming = false
    /**
     * Last retain dialog shown, kept so onDestroyView can dismiss it and showRetainJumpDialog can
     * avoid stacking a second one.
     */
    private var retainJumpDialog: RetainJumpDialog? = null
    /**
     * Self-rescheduling check: the two hard stops reset the timer completely, below the threshold
     * it only re-posts, and at the threshold it tries the dialog and retries every three seconds
     * until shown. Example: 7 minutes visible, hidden, then 3 more visible gives 420000 closed
     * plus a 180000 open segment, 600000 in all, and the attempt.
     */
    private val stayTickRunnable = object : Runnable {
        override fun run() {
            // A tick already dispatched when timing was paused ends here without re-posting.
            if (!isStayTiming) return
            // 远程配置未开启/停止时，释放计时，不展示弹窗
            if (!AppDataManager.isCommonJumpEnabled()) {
                // The total is reset rather than paused, so if the flag is enabled again counting
                // restarts from zero at the next startStayTiming.
                isStayTiming = false
                stayElapsedMs = 0L
                stayHandler.removeCallbacks(this)
                return
            }
            // 今日已展示过则停掉计时，明天再来
            if (RetainJumpDialog.hasShownToday(App.instance, RetainJumpDialog.TYPE_TASK)) {
                // Same full reset as the config stop; the check is repeated on every tick, so a
                // dialog shown elsewhere today also stops this timer.
                isStayTiming = false
                stayElapsedMs = 0L
                stayHandler.removeCallbacks(this)
                return
            }
            // Compares closed segments plus the open one against the 10-minute threshold.
            if (currentStayElapsedMs() < STAY_DURATION_TO_SHOW_RETAIN) {
                stayHandler.postDelayed(this, STAY_TICK_INTERVAL_MS)
                return
            }
            val shown = showRetainJumpDialog()
            // On success the timer is reset and not rescheduled; it runs again only after the next
            // visibility change, where the same-day check above decides whether it continues.
            if (shown) {
                LogUtil.d(TAG, "页面停留满 10 分钟，弹出挽留跳转弹窗")
                isStayTiming = false
                stayElapsedMs = 0L
                stayHandler.removeCallbacks(this)
            } else {
                // Declined because a soft condition failed: the accumulated time stays and the
                // tick retries every STAY_RETRY_INTERVAL_MS.
                stayHandler.postDelayed(this, STAY_RETRY_INTERVAL_MS)
            }
        }
    }

    override fun getViewBinding(): FragmentWangzhuanBinding {
        return FragmentWangzhuanBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<WangZhuanViewModel> {
        return WangZhuanViewModel::class.java
    }

    override fun initClick() {
        // 新人签到打开弹窗
        binding.tvSignAction.setOnClickListener { onSignInClick() }
        // 去抢红包
        binding.tvGrabAction.setOnClickListener { onGrabRedPacketClick() }
        // 金币兑换
        binding.tvExchange.setOnClickListener { onExchangeClick() }
        // 规则弹窗
        binding.tvRule.setOnClickListener { RedPacketRuleDialog(requireContext()).show() }
        // 客服入口
        binding.custom.setOnSafeClickListener {
            goCustomer()
        }
        // 提现按钮
        binding.tvWithdraw.setOnSafeClickListener {
            // The click event is logged before the request, so it is recorded even when the lookup
            // later fails.
            App.adsViewModel.behaviorAdd(
                triggerKey = BehaviorTrigger.WITHDRAW_CLICK.value,
                operationType = "other",
                operationResult = "click",
                pageKey = "提现按钮",
                componentId = "",
                pagePosition = "提现按钮",
                beans = "提现点击",
                extraJson = "",
                remark = ""
            )
            // This loading dialog is closed either by the failure lambda below or by
            // onBoxPageNameLoaded when boxPageNameResult posts.
            showLoadingDialog()
            viewModel.loadBoxPageName { msg ->
                // 失败不做跳转，打 toast
                dismissLoadingDialog()
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** 「提现」按钮：目标应用已安装则拉起，否则打开下载链接。 */
    private fun onBoxPageNameLoaded(result: BoxPageNameResponse) {
        // Closes the loading dialog opened by the withdraw click; every branch below ends in
        // either an app launch or openLink.
        dismissLoadingDialog()
        // Both values are trimmed, so a blank package name counts as empty and goes straight to
        // the download link.
        val pageName = result.pageName.trim()
        val downloadLink = result.downloadLink.trim()
        if (pageName.isEmpty()) {
            // 未下发包名：直接打开下载链接
            openLink(downloadLink)
            return
        }
        // 先校验该包名是否已安装，未安装打开下载链接
        val pm = requireContext().packageManager
        // getPackageInfo throws when the package cannot be found, so any exception is read as not
        // installed.
        val installed = try {
            pm.getPackageInfo(pageName, 0)
            true
        } catch (e: Exception) {
            false
        }
        if (!installed) {
            openLink(downloadLink)
            return
        }
        // 已安装：拉起本地应用，拿不到启动 Intent 或启动失败时打开下载链接
        val launch = pm.getLaunchIntentForPackage(pageName)
        // An installed app without a launch intent gets null here and falls back to the link, as
        // does a startActivity that throws.
        if (launch != null) {
            try {
                startActivity(launch)
            } catch (e: Exception) {
                openLink(downloadLink)
            }
        } else {
            openLink(downloadLink)
        }
    }

    /**
     * 用 ACTION_VIEW 打开外链，打开失败时提示。
     */
    private fun openLink(link: String) {
        // An empty link, including one that was blank before trimming, only shows a toast.
        if (link.isEmpty()) {
            Toast.makeText(requireContext(), "暂无可跳转的下载地址", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // NEW_TASK starts the viewer in its own task; when no activity can handle the URI,
            // startActivity throws and the catch shows the failure toast.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "无法打开链接", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Prefers complaintConfig.serviceUrl and falls back to system.artificialUrl only when the
     * first is null; an empty serviceUrl is not replaced and ends at the unavailable toast.
     */
    private fun goCustomer() {
        val url = AppDataManager.getSystemInfoData()?.complaintConfig?.serviceUrl
            ?: AppDataManager.getSystemInfoData()?.system?.artificialUrl
        if (url.isNullOrEmpty()) {
            ToastUtil.showMessage("客服链接暂不可用")
            return
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.showMessage("未安装微信或不支持该操作")
        }
    }

    /**
     * Builds what later updates expect to exist (the seven sign nodes and both adapters), then
     * asks for the first profile.
     */
    override fun initData() {

        binding.nsvContent.overScrollMode = View.OVER_SCROLL_NEVER

        // 记录 llContent 原始 paddingTop
        val origPaddingTop = binding.llContent.paddingTop

        // 状态栏高度兼容：用 OnApplyWindowInsetsListener 补偿 statusBar 高度
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBarTop = insets.getInsets(
                androidx.core.view.WindowInsetsCompat.Type.statusBars()
            ).top

            // 根布局不加 padding
            binding.root.setPadding(0, 0, 0, 0)
            // 手动补偿：llContent 内容下移 statusBarTop，原内容+原始 paddingTop
            binding.llContent.setPadding(
                binding.llContent.paddingLeft,
                statusBarTop + origPaddingTop,
                binding.llContent.paddingRight,
                binding.llContent.paddingBottom,
            )
            // Returned unconsumed so children still get the insets; the listener can run again on
            // each insets change, so the top padding is rebuilt from origPaddingTop each time
            // rather than added, e.g. 16 original plus a 72 status bar gives 88 on every pass,
            // never 160.
            insets
        }
        // 客服入口：ComplaintConfig.showCustomerService 时显示
        binding.custom.visibility = if (AppDataManager.getSystemInfoData()?.complaintConfig?.showCustomerService == true) View.VISIBLE else View.GONE
        // 初始化额外任务列表
        taskAdapter = WangZhuanTaskAdapter(tasks) { task ->
            handleTaskAction(task)
        }
        binding.rvTasks.layoutManager = LinearLayoutManager(requireContext())
        binding.rvTasks.adapter = taskAdapter
        // 初始化新人签到状态（7个空节点）
        setupSignDays()
        // 初始化连续抢红包状态
        redPackageAdapter = WangZhuanRedPackageAdapter(redPackages)
        // Day cells scroll horizontally; the adapter gets its real items later through updateItems
        // in updateRedPackageDays.
        binding.redPackageRecycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.redPackageRecycler.adapter = redPackageAdapter
        // 拉取首页资料（含新人首周签到、连续抢红包、额外任务）
        viewModel.loadProfile()
    }

    /**
     * Every observer skips null values, so a LiveData set to null triggers no handler; all are
     * bound to viewLifecycleOwner and stop with the view.
     */
    override fun initObserver() {
        // 首页资料加载成功，刷新真实数据
        viewModel.profileResult.observe(viewLifecycleOwner) { profile ->
            if (profile != null) onProfileLoaded(profile)
        }

        // 新人签到领取成功
        viewModel.signInClaimResult.observe(viewLifecycleOwner) { claimResult ->
            if (claimResult != null) onSignInClaimSuccess(claimResult)
        }

        // 红包拆成功
        viewModel.redPacketGrabResult.observe(viewLifecycleOwner) { grabResult ->
            if (grabResult != null) onRedPacketGrabSuccess(grabResult)
        }

        // 金币兑换成功
        viewModel.exchangeResult.observe(viewLifecycleOwner) { result ->
            if (result != null) onExchangeSuccess(result)
        }

        // 金币兑换翻倍奖励成功 → 弹出翻倍弹窗
        viewModel.exchangeDoubleRewardResult.observe(viewLifecycleOwner) { result ->
            if (result != null) showCoinDoubleDialog(result)
        }

        // 金币兑换翻倍确认成功 → 更新翻倍弹窗结果
        viewModel.exchangeDoubleConfirmResult.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                 // Only updates a double dialog that already exists; with none created the result
                 // is dropped.
                 coinDoubleDialog?.onDoubleSuccess(result.totalCoins)
            }
        }

        // 额外任务领取成功
        viewModel.extraTaskClaimResult.observe(viewLifecycleOwner) { claim ->
            if (claim != null) onExtraTaskClaimSuccess(claim)
        }

        // 提现跳转信息加载成功 → 已安装则拉起应用，否则打开下载链接
        viewModel.boxPageNameResult.observe(viewLifecycleOwner) { result ->
            if (result != null) onBoxPageNameLoaded(result)
        }
    }

    /**
     * 首页资料加载成功，刷新全部 UI
     */
    private fun onProfileLoaded(profile: WangZhuanProfileResponse) {
        // 用户信息
        binding.tvUserId.text = "ID：${profile.userId.ifEmpty { "0" }}"
        // An empty avatar leaves the current image untouched; otherwise Glide shows wz_avatar
        // while loading and crops to a circle.
        if (profile.avatar.isNotEmpty()) {
            Glide.with(this).load(profile.avatar).placeholder(R.drawable.wz_avatar).circleCrop().into(binding.ivAvatar)
        }
        // 金币和可提现余额
        binding.tvCoinValue.text = profile.coinBalance.toString()
        binding.tvWithdrawValue.text = formatCashBalance(profile.cashBalance)

        // 新人首周签到
        val newbie = profile.newbieSignIn
        // The sign card is shown only inside the activity window; outside it the nodes and button
        // keep their last state but are hidden.
        if (newbie != null && newbie.inActivityWindow) {
            binding.cardSign.visibility = View.VISIBLE
            updateSignDays(newbie.days)
            updateSignButton(newbie)
        } else {
            // 不在签到窗口，隐藏签到卡片
            binding.cardSign.visibility = View.GONE
        }

        // 连续抢红包
        profile.continuousRedPacket?.let { rp ->
            updateGrabButton(rp)
            // When the response has no continuousRedPacket, the grab button and day cells keep
            // their previous state.
            updateRedPackageDays(rp.days)
        }

        // 额外奖励任务
        updateExtraTasks(profile.extraTasks)

        // 公告滚动轮播
        startNoticeMarquee(profile.marqueeTexts)
    }

    /**
     * Restarts the two-view flip: tvNotice holds the current text and tvNoticeNext slides in from
     * below, and after each animation tvNotice takes the new text again at rest, so every flip
     * starts from the same layout. The first flip comes 3 s after start, then every 3.5 s.
     */
    private fun startNoticeMarquee(texts: List<String>) {
        // 无论新旧是否相同，都强制重置，避免旧的 translationY 残留导致文字跑飞
        noticeHandler.removeCallbacksAndMessages(null)
        noticeFlipRunnable = null
        noticeTexts = texts
        // An empty list blanks the notice and leaves no runnable queued.
        if (texts.isEmpty()) {
            binding.tvNotice.text = ""
            binding.tvNoticeNext.visibility = View.INVISIBLE
            return
        }
        noticeIndex = 0
        binding.tvNotice.text = texts[0]
        // 显式重置 translationY 和 alpha，防止之前动画残留的中间状态
        binding.tvNotice.translationY = 0f
        binding.tvNotice.alpha = 1f
        binding.tvNoticeNext.visibility = View.INVISIBLE
        // A single text never flips, so nothing is posted.
        if (texts.size == 1) return

        val flipRunnable = object : Runnable {
            override fun run() {
                // The container height is the distance each text travels; before layout it is 0,
                // so the flip retries every 200 ms without advancing the index.
                val height = binding.flNotice.height.toFloat()
                if (height <= 0) {
                    noticeHandler.postDelayed(this, 200)
                    return
                }
                // Example with three texts: the index goes 0, 1, 2, 0 and so on.
                noticeIndex = (noticeIndex + 1) % noticeTexts.size
                val nextText = noticeTexts[noticeIndex]

                // 准备下一条：从下方滑入
                binding.tvNoticeNext.text = nextText
                binding.tvNoticeNext.visibility = View.VISIBLE
                binding.tvNoticeNext.translationY = height
                binding.tvNoticeNext.alpha = 1f

                // 当前条：上移淡出；下一条：从下方滚入
                binding.tvNotice.animate()
                    .translationY(-height)
                    .alpha(0f)
                    .setDuration(500L)
                    .start()

                // withEndAction moves the new text into tvNotice at translation 0 and alpha 1 and
                // hides tvNoticeNext, ready for the next flip.
                binding.tvNoticeNext.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(500L)
                    .withEndAction {
                        // 动画结束：把下一条设为当前条
                        binding.tvNotice.text = nextText
                        binding.tvNotice.translationY = 0f
                        binding.tvNotice.alpha = 1f
                        binding.tvNoticeNext.visibility = View.INVISIBLE
                    }
                    .start()

                // 停留时长 + 翻页动画时长
                noticeHandler.postDelayed(this, 3000L + 500L)
            }
        }
        noticeFlipRunnable = flipRunnable
        noticeHandler.postDelayed(flipRunnable, 3000L)
    }

    /**
     * 初始化7个空签到节点
     */
    private fun setupSignDays() {
        val ctx = requireContext()
        // Clearing both the list and the container keeps binding i aligned with child i, and makes
        // a repeated call replace the nodes rather than append seven more.
        signDayBindings.clear()
        binding.llSignDays.removeAllViews()
        // Labels are fixed to day 1 through day 7; status styling and coin text come later from
        // applySignDayStyle.
        repeat(7) { index ->
            val dayBinding = ItemWangzhuanSignDayBinding.inflate(LayoutInflater.from(ctx), binding.llSignDays, false)
            dayBinding.tvSignDay.text = "第${index + 1}天"
            signDayBindings.add(dayBinding)
            binding.llSignDays.addView(dayBinding.root)
        }
    }

    /**
     * 根据后端 days 数据刷新签到天数状态
     */
    private fun updateSignDays(days: List<NewbieSignInDayVO>) {
        // Returns without drawing unless setupSignDays has filled all seven bindings.
        if (signDayBindings.size != 7) return
        for (i in 0 until 7) {
            // Days are matched by list position, not by any field: missing trailing entries leave
            // their nodes unchanged and entries past the seventh are ignored.
            val day = days.getOrNull(i) ?: continue
            applySignDayStyle(signDayBindings[i], day.status, day.coinReward)
        }
    }

    /** 更新签到按钮状态和文案 */
    private fun updateSignButton(newbie: NewbieSignInStatusVO) {
        // Both flags must be true to enable the button; a disabled button is dimmed to half alpha.
        if (newbie.canSignToday && newbie.inActivityWindow) {
            binding.tvSignAction.isEnabled = true
            binding.tvSignAction.alpha = 1f
        } else {
            binding.tvSignAction.isEnabled = false
            binding.tvSignAction.alpha = 0.5f
        }
        binding.tvSignDesc.text = if (newbie.inActivityWindow) "限新人首周7天" else "新人活动已结束"
    }

    /**
     * 点击签到按钮
     */
    private fun onSignInClick() {
        val profile = viewModel.profileResult.value
        if (profile == null) {
            Toast.makeText(requireContext(), "资料加载中，请稍后再试", Toast.LENGTH_SHORT).show()
            viewModel.loadProfile()
            return
        }
        val newbie = profile.newbieSignIn
        if (newbie == null) {
            Toast.makeText(requireContext(), "资料加载中，请稍后再试", Toast.LENGTH_SHORT).show()
            return
        }
        if (!newbie.inActivityWindow) {
            Toast.makeText(requireContext(), "仅限新人首周签到", Toast.LENGTH_SHORT).show()
            return
        }
        if (!newbie.canSignToday) {
            Toast.makeText(requireContext(), "今日已签到", Toast.LENGTH_SHORT).show()
            return
        }

        // 需要看广告
        val adCount = newbie.todayAdCountRequired
        // With ads required, the dialog opens at 0 of adCount and its action starts the chain at
        // index 0 with the still-empty list; with none required the claim goes out directly with
        // no ids.
        if (adCount > 0) {
            val collectedIds = mutableListOf<String>()
            signInDialog = CoinSignDialog.signIn(requireContext(), 0, adCount, {
                showNextSignInAd(collectedIds, 0, adCount)
            }).also { it.show() }
        } else {
            // The ad-free path uses signInClaim, while the ad path ends in signInClaimWithAdSync.
            doSignInClaim(emptyList())
        }
    }

    /**
     * 依次看签到广告
     */
    private fun showNextSignInAd(collected: List<String>, currentIndex: Int, totalCount: Int) {
        // Recursion ends when currentIndex reaches totalCount: with totalCount 2, calls with index
        // 0 and 1 each show an ad and the call with index 2 closes the dialog and submits both
        // ids.
        if (currentIndex >= totalCount) {
            signInDialog?.dismiss()
            signInDialog = null
            viewModel.signInClaimWithAdSync(collected.toList())
            return
        }
        // A loading dialog covers the wait for each ad; the show, error and close callbacks each
        // dismiss it.
        showLoadingDialog()
        val delegate = object : RewardAdStateDelegate(
            viewModel = AdsViewModel(),
            adTrigger = AdTrigger.NEWBIE_SIGN_IN.value,
            loadingDialog = loadingDialog
        ) {
            override fun onAdShow(callback: AdCallback?, transId: String?) {
                super.onAdShow(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
            }

            override fun onReward(
                callback: AdCallback?,
                transId: String?,
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                super.onReward(callback, transId, isRewardValid, rewardType, extraInfo)
                // Only a valid reward advances; the next ad is requested from inside this callback
                // with a new list that has this transId appended (an empty string when null), so
                // the list passed in is never changed.
                if (isRewardValid) {
                    // 记录本次广告 id，继续下一条
                    showNextSignInAd(collected + (transId ?: ""), currentIndex + 1, totalCount)
                }
            }

            // A load error stops the chain at this index while the sign-in dialog stays open; its
            // action always restarts at index 0 with the original empty list.
            override fun onVideoError(callback: AdCallback?, transId: String?) {
                super.onVideoError(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
                Toast.makeText(requireContext(), "广告加载失败，请重试", Toast.LENGTH_SHORT).show()
            }

            // Close only dismisses loading; whether the chain went on was already decided in
            // onReward.
            override fun onAdClose(callback: AdCallback?, transId: String?) {
                super.onAdClose(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
            }
        }
        AdShowManager.showRewardAd(activity, delegate, false)
    }

    /**
     * Sends the collected ad ids in the request, an empty list on the ad-free path.
     */
    private fun doSignInClaim(adUniqueIds: List<String>) {
        viewModel.signInClaim(SignInClaimRequest(adUniqueIds = adUniqueIds))
    }

    /**
     * 签到领取成功
     */
    private fun onSignInClaimSuccess(result: SignInClaimResponse) {
        Toast.makeText(requireContext(), "签到成功！+${result.coinReward}金币", Toast.LENGTH_SHORT).show()
        // 余额实时累加
        val currentCoin = binding.tvCoinValue.text.toString().toLongOrNull() ?: 0L
        // Adds the reward to the number currently shown, with a non-numeric label counted as 0:
        // shown 1200 plus reward 50 gives 1250, until the reload below replaces it with the server
        // value.
        binding.tvCoinValue.text = (currentCoin + result.coinReward).toString()
        // 刷新一次 profile
        viewModel.loadProfile()
    }

    /**
     * Maps status codes to node looks: 1 gets the check icon, 3 the highlighted today node with a
     * large coin, 4 a dimmed large coin, and any other value the miss icon; the coin text is set
     * the same way in every case.
     */
    private fun applySignDayStyle(itemBinding: ItemWangzhuanSignDayBinding, status: Int, coinReward: Int) {
        val ctx = requireContext()
        when (status) {
            1 -> {
                itemBinding.llSignCard.background = ContextCompat.getDrawable(ctx, R.drawable.bg_wangzhuan_sign_node_normal)
                itemBinding.img.setImageResource(R.drawable.ic_sign_check)
                itemBinding.img.alpha = 1f
                // Small icons use 20 dp and coin icons 30 dp; setSignImgSize keeps them centred on
                // the same line.
                setSignImgSize(itemBinding, 20)
                itemBinding.tvSignCoin.setTextColor(Color.parseColor("#726F77"))
                itemBinding.tvSignDay.setTextColor(Color.parseColor("#A8A6A8"))
            }
            3 -> {
                itemBinding.llSignCard.background = ContextCompat.getDrawable(ctx, R.drawable.bg_wangzhuan_sign_node_today)
                itemBinding.img.setImageResource(R.drawable.wz_sign_coin)
                itemBinding.img.alpha = 1f
                setSignImgSize(itemBinding, 30)
                itemBinding.tvSignCoin.setTextColor(Color.parseColor("#FE482E"))
                itemBinding.tvSignDay.setTextColor(Color.parseColor("#FE482E"))
            }
            4 -> {
                itemBinding.llSignCard.background = ContextCompat.getDrawable(ctx, R.drawable.bg_wangzhuan_sign_node_normal)
                itemBinding.img.setImageResource(R.drawable.wz_sign_coin)
                itemBinding.img.alpha = 0.4f
                setSignImgSize(itemBinding, 30)
                itemBinding.tvSignCoin.setTextColor(Color.parseColor("#BDBDBD"))
                itemBinding.tvSignDay.setTextColor(Color.parseColor("#BDBDBD"))
            }
            else -> {
                // 其他状态 → 用 miss 图标
                itemBinding.llSignCard.background = ContextCompat.getDrawable(ctx, R.drawable.bg_wangzhuan_sign_node_normal)
                itemBinding.img.setImageResource(R.drawable.wz_sign_miss)
                itemBinding.img.alpha = 1f
                setSignImgSize(itemBinding, 20)
                itemBinding.tvSignCoin.setTextColor(Color.parseColor("#343434"))
                itemBinding.tvSignDay.setTextColor(Color.parseColor("#343434"))
            }
        }
        itemBinding.tvSignCoin.text = coinReward.toString()
    }

    /**
     * Converts dp to px and sets a top margin of (20 - size/2) dp, so every icon is centred 20 dp
     * below the top: 30 dp gives a 5 dp margin and 20 dp a 10 dp margin.
     */
    private fun setSignImgSize(itemBinding: ItemWangzhuanSignDayBinding, sizeDp: Int) {
        val density = resources.displayMetrics.density
        val sizePx = (sizeDp * density).toInt()
        val lp = itemBinding.img.layoutParams
        lp.width = sizePx
        lp.height = sizePx
        // 按图标尺寸修正 topMargin，使其上下居中
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin = ((20 - sizeDp / 2) * density).toInt()
        }
        // Reassigning layoutParams requests a new layout; changing the object alone would not.
        itemBinding.img.layoutParams = lp
    }

    private fun buildRich(prefix: String, bold: String, suffix: String): SpannableString {
        val text = prefix + bold + suffix
        val spannable = SpannableString(text)
        val start = prefix.length
        val end = start + bold.length
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FE482E")),start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(RelativeSizeSpan(1.4f), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    // ========== 连续抢红包状态 ==========

    /** 更新「去抢红包」按钮 */
    private fun updateGrabButton(rp: ContinuousRedPacketStatusVO) {
        // Shows today's count against the daily limit, e.g. 3/10; canGrabToday alone decides
        // enabled state and alpha.
        binding.tvGrabAction.text = "去抢红包 ${rp.todayGrabCount}/${rp.dailyAdLimit}"
        binding.tvGrabAction.isEnabled = rp.canGrabToday
        binding.tvGrabAction.alpha = if (rp.canGrabToday) 1f else 0.5f
        binding.tvGrabDesc.text = "每天限${rp.dailyAdLimit}个，连续7天累计红包数大于100个"
    }

    /** 更新7天红包状态 */
    private fun updateRedPackageDays(days: List<ContinuousRedPacketDayVO>) {
        // Always builds exactly seven cells for days 1 through 7, looking each up by dayIndex, so
        // response order does not matter and a missing day becomes a status-4 cell showing 0/0.
        val items = ArrayList<WangZhuanRedPackage>(7)
        for (day in 1..7) {
            val dayVO = days.find { it.dayIndex == day }
            // Status 4 switches to the add icon, hides the day label and uses bottomHeight 10;
            // status 3 gets the today bottom colour.
            val status = dayVO?.status ?: 4
            val topText = "${dayVO?.grabCount ?: 0}/${dayVO?.dailyLimit ?: 0}"
            val sub = "第${day}天"
            val icon = if (status == 4) R.drawable.red_package_item_add else R.drawable.red_package_item_bg
            // 状态值取后端返回的 status，缺省为 4
            items.add(WangZhuanRedPackage(
                topText = topText,
                iconRes = icon,
                subText = sub,
                bottomColor = if (status == 3) R.color.rp_bottom_today else R.color.rp_bottom_normal,
                isShowSub = status != 4,
                bottomHeight = if (status == 4) 10 else 0,
                status = status
            ))
        }
        redPackageAdapter.updateItems(items)
    }

    // ========== 额外奖励任务 ==========

    /** 更新额外奖励任务列表 */
    private fun updateExtraTasks(tasks: List<ExtraTaskVO>) {
        // Tasks with status HIDDEN are dropped; other statuses pass through as strings that the
        // adapter and handleTaskAction compare against.
        val visibleTasks = tasks.filter { it.status != "HIDDEN" }
        taskAdapter.updateItems(
            visibleTasks.map { task ->
                if (task.status == "CLAIMABLE") {
                    // taskType 1 is logged as daily and any other value as cumulative.
                    val typeKey = if (task.taskType == 1) "daily" else "cumulative"
                    App.adsViewModel.behaviorAdd(
                        triggerKey = BehaviorTrigger.TASK_CLAIMABLE.value,
                        operationType = "other",
                        operationResult = "show",
                        pageKey = "额外奖励任务",
                        componentId = "",
                        pagePosition = "额外奖励任务",
                        beans = "待领取",
                        extraJson = "",
                        remark = "任务名:${task.taskName},类型:$typeKey,奖励:${task.rewardCoins}金币"
                    )
                }
                // Example: progressCount 2, completionCount 5 and rewardCoins 30 become "2/5" and
                // "+30".
                val progress = "${task.progressCount}/${task.completionCount}"
                val reward = "+${task.rewardCoins}"
                val iconRes = getTaskIconRes(task.taskKey)
                WangZhuanTask(
                    taskKey = task.taskKey,
                    title = task.taskName,
                    coin = reward,
                    progress = progress,
                    iconRes = iconRes,
                    status = task.status
                )
            }
        )
    }

    /** 根据 taskKey 映射图标 */
    private fun getTaskIconRes(taskKey: String): Int {
        return when (taskKey) {
            "dailyOpenSmallBox" -> R.drawable.wz_task_icon
            "dailyOpenLargeBox" -> R.drawable.wz_task_icon
            "dailyDoubleReward" -> R.drawable.wz_task_icon
            "dailyGrabRedPacket" -> R.drawable.wz_task_icon
            else -> R.drawable.wz_task_icon
        }
    }

    /** 任务点击处理 */
    private fun handleTaskAction(task: WangZhuanTask) {
        // Claimable tasks call the claim API; the failure lambda closes the loading dialog and
        // toasts, while success arrives through extraTaskClaimResult.
        if (task.status == "CLAIMABLE") {
            // 可领取 → 调领取接口
            showLoadingDialog()
            viewModel.claimExtraTask(ExtraTaskClaimRequest(taskKey = task.taskKey)) { msg ->
                dismissLoadingDialog()
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
            }
        } else {
            // 非可领取 → 根据 taskKey 跳转对应页面
            App.adsViewModel.behaviorAdd(
                triggerKey = BehaviorTrigger.TASK_GO_COMPLETE.value,
                operationType = "other",
                operationResult = "click",
                pageKey = "额外奖励任务",
                componentId = "",
                pagePosition = "额外奖励任务",
                beans = "去完成点击",
                extraJson = "",
                remark = "任务名:${task.title}"
            )
            // The red-packet task scrolls to the grab card on this page, box and double-reward
            // tasks switch to the home tab, and other keys only toast the title.
            when (task.taskKey) {
                "dailyGrabRedPacket" -> scrollToGrabCard()
                "dailyOpenSmallBox", "dailyOpenLargeBox", "dailyDoubleReward" -> {
                    // Requires the host activity to be MainActivity; any other host makes this
                    // cast throw.
                    val activity = requireActivity() as MainActivity
                    activity.selectHomeTab()
                }
                else -> Toast.makeText(requireContext(), "前往：${task.title}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** 领取额外任务成功 */
    private fun onExtraTaskClaimSuccess(claim: ExtraTaskClaimResponse) {
        App.adsViewModel.behaviorAdd(
            triggerKey = BehaviorTrigger.TASK_CLAIM_SUCCESS.value,
            operationType = "other",
            operationResult = "success",
            pageKey = "额外奖励任务",
            componentId = "",
            pagePosition = "额外奖励任务",
            beans = "领取成功",
            extraJson = "",
            remark = "任务名:${claim.taskKey},领取:${claim.coinReward}金币"
        )
        dismissLoadingDialog()
        Toast.makeText(requireContext(), "领取成功！+${claim.coinReward}金币", Toast.LENGTH_SHORT).show()
        // The claimed task is removed by key at once, before the reload below returns, so it
        // cannot be tapped again meanwhile.
        taskAdapter.removeItem(claim.taskKey)
        viewModel.loadProfile()
    }

    // ========== 抢红包 ==========

    /** 点击「去抢红包」按钮 */
    private fun onGrabRedPacketClick() {
        val profile = viewModel.profileResult.value
        if (profile == null) {
            Toast.makeText(requireContext(), "资料加载中，请稍后再试", Toast.LENGTH_SHORT).show()
            viewModel.loadProfile()
            return
        }
        val rp = profile.continuousRedPacket
        if (rp == null) {
            Toast.makeText(requireContext(), "资料加载中，请稍后再试", Toast.LENGTH_SHORT).show()
            return
        }
        if (!rp.canGrabToday) {
            Toast.makeText(requireContext(), "今日抢红包已达上限", Toast.LENGTH_SHORT).show()
            return
        }
        // Once the grab counts of all days add up to 99 or more, the click ends with this toast
        // and no ad is shown or event logged.
        if (rp.days.sumOf { it.grabCount } >= 99){
            Toast.makeText(requireContext(), "广告正在加载中", Toast.LENGTH_SHORT).show()
            return
        }
        // The click event carries today's grab count as its remark.
        App.adsViewModel.behaviorAdd(
            triggerKey = BehaviorTrigger.RED_PACKET_CLICK.value,
            operationType = "other",
            operationResult = "click",
            pageKey = "连续抢红包",
            componentId = "",
            pagePosition = "连续抢红包",
            beans = "去抢红包点击",
            extraJson = "",
            remark = rp.todayGrabCount.toString()
        )
        showGrabRedPacketAd()
    }

    /** 看抢红包广告 */
    private fun showGrabRedPacketAd() {
        showLoadingDialog()
        // The grab count is read once when the ad starts and sent with the reward, so it is the
        // count before this grab.
        val grabCount = viewModel.profileResult.value?.continuousRedPacket?.todayGrabCount ?: 0
        val delegate = object : RewardAdStateDelegate(
            viewModel = AdsViewModel(),
            adTrigger = AdTrigger.RED_PACKET_GRAB.value,
            loadingDialog = loadingDialog
        ) {
            override fun onAdShow(callback: AdCallback?, transId: String?) {
                super.onAdShow(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
            }

            override fun onReward(
                callback: AdCallback?,
                transId: String?,
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                super.onReward(callback, transId, isRewardValid, rewardType, extraInfo)
                // Only a valid reward submits; the transId, or an empty string when null, ties the
                // grab to this ad.
                if (isRewardValid) {
                    this@WangZhuanFragment.viewModel.grabRedPacketWithAdSync(transId ?: "", grabCount)
                }
            }

            override fun onVideoError(callback: AdCallback?, transId: String?) {
                super.onVideoError(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
                Toast.makeText(requireContext(), "广告加载失败，请重试", Toast.LENGTH_SHORT).show()
            }

            override fun onAdClose(callback: AdCallback?, transId: String?) {
                super.onAdClose(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
            }
        }
        AdShowManager.showRewardAd(activity, delegate, false)
    }

    /** 抢红包成功 */
    private fun onRedPacketGrabSuccess(result: RedPacketGrabResponse) {
        App.adsViewModel.behaviorAdd(
            triggerKey = BehaviorTrigger.RED_PACKET_ARRIVED.value,
            operationType = "other",
            operationResult = "success",
            pageKey = "抢红包奖励到账",
            componentId = "",
            pagePosition = "抢红包奖励到账",
            beans = "奖励到账",
            extraJson = "",
            remark = "本次获得${result.coinReward}金币,今日已抢${result.todayGrabCount}次"
        )
        // Shows the streak day and today's grab count returned by the server.
        Toast.makeText(requireContext(), "抢红包成功！（第${result.streakDay}天连续第${result.todayGrabCount}次）", Toast.LENGTH_SHORT).show()
        // 余额实时累加
        val currentCoin = binding.tvCoinValue.text.toString().toLongOrNull() ?: 0L
        // Same local top-up as sign-in: the shown number plus coinReward, replaced by the profile
        // reload that follows.
        binding.tvCoinValue.text = (currentCoin + result.coinReward).toString()
        // 抢成功后刷新 profile 更新进度
        viewModel.loadProfile()
    }


    // ========== 金币兑换 ==========

    /**
     * 点击兑换按钮 → 发起兑换
     */
    private fun onExchangeClick() {
        val profile = viewModel.profileResult.value
        if (profile == null) {
            Toast.makeText(requireContext(), "资料加载中，请稍后再试", Toast.LENGTH_SHORT).show()
            viewModel.loadProfile()
            return
        }
        // A zero or negative balance stops before any event is logged or request sent.
        if (profile.coinBalance <= 0) {
            Toast.makeText(requireContext(), "暂无可兑换金币", Toast.LENGTH_SHORT).show()
            return
        }

        App.adsViewModel.behaviorAdd(
            triggerKey = BehaviorTrigger.COIN_EXCHANGE_CLICK.value,
            operationType = "other",
            operationResult = "click",
            pageKey = "金币兑换弹窗",
            componentId = "dialog",
            pagePosition = "金币兑换弹窗",
            beans = "立即兑换",
            extraJson = "",
            remark = "金币:${profile.coinBalance},现金:${formatCashBalance(profile.cashBalance)}元"
        )

        showLoadingDialog()
        // The failure lambda logs the fail event with the callback message, while the toast
        // prefers a non-blank apiException message.
        viewModel.exchange { errorMsg ->
            dismissLoadingDialog()
            App.adsViewModel.behaviorAdd(
                triggerKey = BehaviorTrigger.COIN_EXCHANGE_FAIL.value,
                operationType = "other",
                operationResult = "fail",
                pageKey = "金币兑换弹窗",
                componentId = "dialog",
                pagePosition = "金币兑换弹窗",
                beans = "兑换失败",
                extraJson = "",
                remark = errorMsg
            )
            // 优先用 apiException 拿到后端 msg，为空再用回调的错误信息
            val msg = viewModel.apiException.value
                ?.message?.takeIf { it.isNotBlank() } ?: errorMsg
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 兑换成功 → 更新余额，弹出兑换结果弹窗
     */
    private fun onExchangeSuccess(result: CoinExchangeResultVO) {
        App.adsViewModel.behaviorAdd(
            triggerKey = BehaviorTrigger.COIN_EXCHANGE_SUCCESS.value,
            operationType = "other",
            operationResult = "success",
            pageKey = "金币兑换弹窗",
            componentId = "dialog",
            pagePosition = "金币兑换弹窗",
            beans = "兑换成功",
            extraJson = "",
            remark = "金额:${formatCashBalance(result.gainedCash)}元"
        )
        // Closes the loading dialog opened in onExchangeClick; the balances below are shown
        // straight from the exchange result.
        dismissLoadingDialog()
        // 真实更新金币和现金余额
        binding.tvCoinValue.text = result.availableCoinAfter.toString()
        binding.tvWithdrawValue.text = formatCashBalance(result.availableCashAfter)

        // 上报兑换弹窗展示
        App.adsViewModel.behaviorAdd(
            triggerKey = BehaviorTrigger.COIN_EXCHANGE_SHOW.value,
            operationType = "other",
            operationResult = "show",
            pageKey = "金币兑换弹窗",
            componentId = "dialog",
            pagePosition = "金币兑换弹窗",
            beans = "曝光",
            extraJson = "",
            remark = "当前余额:${viewModel.profileResult.value?.coinBalance ?: 0}"
        )

        // The result dialog's first callback starts the doubling ad flow and the second reloads
        // the profile.
        CoinSignDialog.exchange(requireContext(), result.gainedCash, {
            // 点击翻倍后拉起激励视频
            startExchangeDoubleFlow()
        }, {
            viewModel.loadProfile()
        }).show()
    }

    /** 格式化现金余额，去掉多余小数 */
    private fun formatCashBalance(amount: Double): String {
        // Whole amounts print without decimals, others with two: 12.0 gives "12", 12.5 gives
        // "12.50", 0.333 gives "0.33"; the format uses the default locale.
        val longVal = amount.toLong()
        return if (amount == longVal.toDouble()) "$longVal" else "%.2f".format(amount)
    }

    // ========== 金币兑换翻倍 ==========

    /**
     * 展示激励视频，奖励有效后请求兑换翻倍奖励
     */
    private fun startExchangeDoubleFlow() {
        showLoadingDialog()
        // First of two ad stages: a valid reward requests the doubling offer, whose result opens
        // CoinDoubleDialog through the observer, and the dialog's confirm action runs
        // startExchangeDoubleConfirmFlow for a second ad.
        val wrapper = object : RewardAdStateDelegate(
            viewModel = AdsViewModel(),
            adTrigger = AdTrigger.COIN_EXCHANGE_REWARD.value,
            isAutoResponse = false,
            indexPosition = 0,
            loadingDialog = loadingDialog
        ) {
            override fun onVideoError(callback: AdCallback?, transId: String?) {
                super.onVideoError(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
                Toast.makeText(requireContext(), "广告加载失败，请重试", Toast.LENGTH_SHORT).show()
            }

            override fun onAdShow(callback: AdCallback?, transId: String?) {
                // adUniqueId is updated before super.onAdShow runs; a null transId keeps the
                // previous value.
                adUniqueId = transId ?: adUniqueId
                super.onAdShow(callback, transId)
                exchangeDoubleAdUniqueId = transId ?: exchangeDoubleAdUniqueId
                this@WangZhuanFragment.loadingDialog?.dismiss()
            }

            override fun onReward(
                callback: AdCallback?,
                transId: String?,
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                super.onReward(callback, transId, isRewardValid, rewardType, extraInfo)
                if (isRewardValid) {
                    exchangeDoubleAdUniqueId = transId ?: exchangeDoubleAdUniqueId
                    // Sends the stored id: this transId when present, otherwise the id kept from
                    // onAdShow or from an earlier flow.
                    this@WangZhuanFragment.viewModel.exchangeDoubleRewardWithAdSync(exchangeDoubleAdUniqueId)
                }
            }

            override fun onAdClose(callback: AdCallback?, transId: String?) {
                super.onAdClose(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
            }
        }
        AdShowManager.showRewardAd(activity, wrapper, false)
    }

    /**
     * 展示激励视频，奖励有效后确认合并翻倍金币
     */
    private fun startExchangeDoubleConfirmFlow() {
        showLoadingDialog()
        // Same shape as startExchangeDoubleFlow but with the REWARD_DOUBLE trigger; a valid reward
        // confirms through exchangeDoubleConfirmWithAdSync, and the result reaches the open dialog
        // through onDoubleSuccess.
        val wrapper = object : RewardAdStateDelegate(
            viewModel = AdsViewModel(),
            adTrigger = AdTrigger.COIN_EXCHANGE_REWARD_DOUBLE.value,
            isAutoResponse = false,
            indexPosition = 0,
            loadingDialog = loadingDialog
        ) {
            override fun onVideoError(callback: AdCallback?, transId: String?) {
                super.onVideoError(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
                Toast.makeText(requireContext(), "广告加载失败，请重试", Toast.LENGTH_SHORT).show()
            }

            override fun onAdShow(callback: AdCallback?, transId: String?) {
                adUniqueId = transId ?: adUniqueId
                super.onAdShow(callback, transId)
                exchangeDoubleAdUniqueId = transId ?: exchangeDoubleAdUniqueId
                this@WangZhuanFragment.loadingDialog?.dismiss()
            }

            override fun onReward(
                callback: AdCallback?,
                transId: String?,
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                super.onReward(callback, transId, isRewardValid, rewardType, extraInfo)
                if (isRewardValid) {
                    exchangeDoubleAdUniqueId = transId ?: exchangeDoubleAdUniqueId
                    this@WangZhuanFragment.viewModel.exchangeDoubleConfirmWithAdSync(exchangeDoubleAdUniqueId)
                }
            }

            override fun onAdClose(callback: AdCallback?, transId: String?) {
                super.onAdClose(callback, transId)
                this@WangZhuanFragment.loadingDialog?.dismiss()
            }
        }
        AdShowManager.showRewardAd(activity, wrapper, false)
    }

    /**
     * 展示金币兑换翻倍弹窗
     */
    private fun showCoinDoubleDialog(result: CoinDoubleRewardVO) {
        // Each result builds a new dialog and replaces the reference; the claim action only
        // reloads the profile, while confirm starts the second ad.
        coinDoubleDialog = CoinDoubleDialog(
            context = requireContext(),
            coins = result.coins,
            doubledCoins = result.doubledCoins,
            onClaimDouble = { viewModel.loadProfile() },
            onDoubleConfirm = { startExchangeDoubleConfirmFlow() }
        )
        coinDoubleDialog?.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the marquee and the stay timer so no runnable touches binding after the view is
        // gone; the accumulated stay time is dropped, not kept.
        noticeHandler.removeCallbacksAndMessages(null)
        noticeFlipRunnable = null
        stayHandler.removeCallbacksAndMessages(null)
        isStayTiming = false
        stayElapsedMs = 0L
        // Only a dialog still on screen is dismissed before the reference is cleared.
        retainJumpDialog?.takeIf { it.isShowing }?.dismiss()
        retainJumpDialog = null
    }

    override fun onFragmentVisibilityChanged(isVisible: Boolean) {
        super.onFragmentVisibilityChanged(isVisible)
        // Visible time opens a segment and hidden time closes it, so the threshold counts only
        // time on screen.
        if (isVisible) startStayTiming() else pauseStayTiming()
    }

    /** 对外刷新 profile */
    fun refreshProfile() {
        viewModel.loadProfile()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment is shown again it reloads the profile and returns to the top; the
        // scroll is posted so it runs after pending layout.
        if (!hidden) {
            viewModel.loadProfile()
            binding.nsvContent.post { binding.nsvContent.scrollTo(0, 0) }
        }
    }


    /** 滚动到「去抢红包」卡片位置并置中 */
    private fun scrollToGrabCard() {
        val target = binding.clGrabCard
        val scrollView = binding.nsvContent
        // Posted so positions are measured after layout.
        scrollView.post {
            val screenHeight = android.content.res.Resources.getSystem().displayMetrics.heightPixels
            val targetLoc = IntArray(2)
            target.getLocationInWindow(targetLoc)
            val scrollLoc = IntArray(2)
            scrollView.getLocationInWindow(scrollLoc)
            // Turns window coordinates into the card's offset inside the scroll content by adding
            // the current scrollY.
            val targetAbsTop = targetLoc[1] - scrollLoc[1] + scrollView.scrollY
            val targetHeight = target.height
            // Centres the card on the full screen height: screen 2000, card top 1500 and height
            // 400 give 1500 - 800 = 700; a negative result is clamped to 0.
            val scrollTo = targetAbsTop - (screenHeight - targetHeight) / 2
            scrollView.smoothScrollTo(0, scrollTo.coerceAtLeast(0))
        }
    }

    /**
     * Example: 120000 closed plus a segment started 30000 ms ago gives 150000; while paused it
     * returns only the closed total.
     */
    private fun currentStayElapsedMs(): Long {
        val segment = if (isStayTiming) {
            SystemClock.elapsedRealtime() - staySegmentStartMs
        } else {
            0L
        }
        return stayElapsedMs + segment
    }

    private fun pauseStayTiming() {
        // Repeated pauses are ignored; the open segment is folded into stayElapsedMs so it carries
        // over to the next start.
        if (!isStayTiming) return
        stayElapsedMs += SystemClock.elapsedRealtime() - staySegmentStartMs
        isStayTiming = false
        stayHandler.removeCallbacks(stayTickRunnable)
    }

    // 挽留跳转弹窗：
    // 两个硬门槛（任一不满足直接不弹）：
    //   1. 远程配置未开启/停止 → 不弹
    //   2. 今日已展示过一次 → 不弹
    // 其它前置条件只作软等待，不满足时 tick 继续轮询，等条件满足时自动弹出：
    //   页面可见 / 无 loading / 无其它弹窗
    private fun showRetainJumpDialog(): Boolean {
        // Lifecycle checks come first because the dialog needs an attached fragment and a live
        // activity.
        if (!isAdded || isHidden) return false
        val activity = activity ?: return false
        if (activity.isFinishing || activity.isDestroyed) return false

        // 硬门槛 1：远程配置控制
        if (!AppDataManager.isCommonJumpEnabled()) return false
        // 硬门槛 2：今日已展示
        if (RetainJumpDialog.hasShownToday(activity, RetainJumpDialog.TYPE_TASK)) return false

        // 软等待条件：当前有其它可见弹窗 / 正在 loading → 这一轮让过，tick 下一轮再试
        if (loadingDialog.isShowing) return false
        // Any of these dialogs on screen makes this round return false, which the tick turns into
        // a three-second retry.
        if (signInDialog?.isShowing == true) return false
        if (coinDoubleDialog?.isShowing == true) return false
        if (TreasureFloatManager.isTreasureDialogOpen()) return false
        if (retainJumpDialog?.isShowing == true) return false

        // Shows and stores the dialog; returning true tells the tick to stop and reset.
        retainJumpDialog = RetainJumpDialog(activity, RetainJumpDialog.TYPE_TASK).also { it.show() }
        return true
    }

    private fun startStayTiming() {
        // A start while already timing is ignored, so repeated visibility callbacks do not restart
        // the open segment.
        if (isStayTiming) return
        isStayTiming = true
        staySegmentStartMs = SystemClock.elapsedRealtime()
        // Removing first guarantees that only one tick is ever queued.
        stayHandler.removeCallbacks(stayTickRunnable)
        stayHandler.postDelayed(stayTickRunnable, STAY_TICK_INTERVAL_MS)
    }
}
