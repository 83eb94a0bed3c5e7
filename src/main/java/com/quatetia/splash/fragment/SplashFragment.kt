/*
 * Runs a pre-roll screen where the user must watch a configured number of rewarded ads. A button
 * cooldown is tracked with a main-thread Handler. While running, the time left is cooldownLeft
 * minus the uptime elapsed since startedAt. A tap during the cooldown resumes it and shows the
 * seconds left; a tap after it requests an ad and restarts the cooldown. The host calls
 * onRewardCompleted per reward and may pause and resume around playback, and complete() fires once
 * numberOfAds rewards are reached.
 */
package com.quatetia.splash.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.quatetia.seeplusearn.databinding.FragmentSplashAdsBinding
import splash.SplashConfig

/**
 * @Description: 前置广告页：展示标题与图片，按钮冷却结束后请求激励广告，看满 numberOfAds 个后 complete()
 */
class SplashFragment : Fragment() {

    interface SplashListener {
        /** 广告看满，进入主页 */
        fun complete()
        fun loadImg(img: ImageView, url: String?)
        fun loadImg2(img: ImageView, url: String?)
        /** 没有图片地址时由宿主设置图片 */
        fun setImg(img: ImageView)
        /** 请求一次激励广告，hasLookAdNum 为已看完的广告数 */
        fun showReward(hasLookAdNum: Int)
        fun showToast(msg: String)
    }

    companion object {
        private const val ARG_CONFIG = "arg_config"

        /**
         * 配置放在 arguments 里，页面重建后恢复的 Fragment 仍能读到
         * @param autoShowReward 为 true 时首次冷却结束自动请求第一个广告
         */
        fun newInstance(config: SplashConfig, autoShowReward: Boolean): SplashFragment {
            val fragment = SplashFragment()
            fragment.arguments = Bundle().apply { putString(ARG_CONFIG, Gson().toJson(config)) }
            // Kept only in a field, not in arguments. A Fragment recreated by the system starts
            // with false and requests no ad automatically.
            fragment.autoShowReward = autoShowReward
            return fragment
        }
    }

    private var binding: FragmentSplashAdsBinding? = null
    /**
     * Parsed from the arguments JSON on first access. requireArguments throws if the Fragment was
     * created without newInstance.
     */
    private val config: SplashConfig by lazy {
        Gson().fromJson(requireArguments().getString(ARG_CONFIG), SplashConfig::class.java)
    }
    private var autoShowReward = false
    private var listener: SplashListener? = null

    /** 已看完（有效奖励）的广告数 */
    private var hasLookAdNum = 0

    // 按钮冷却计时：cooldownLeft 为剩余毫秒，running 时从 startedAt 开始计
    private val handler = Handler(Looper.getMainLooper())
    private var cooldownLeft = 0L
    private var startedAt = 0L
    private var running = false
    /**
     * Fires when the countdown ends. The automatic request happens once and only before any ad is
     * watched, because autoShowReward is cleared before requesting.
     */
    private val cooldownDone = Runnable {
        running = false
        cooldownLeft = 0
        updateButton()
        if (autoShowReward && hasLookAdNum == 0) {
            autoShowReward = false
            requestReward()
        }
    }

    fun setListener(l: SplashListener) {
        listener = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentSplashAdsBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.splashTitle?.text = config.title ?: ""
        binding?.splashProgress?.visibility = if (config.showProgress) View.VISIBLE else View.GONE
        binding?.splashButton?.setOnClickListener {
            val left = remaining()
            // Example: 2300 ms left gives (2300 + 999) / 1000 = 3, so the toast rounds up to whole
            // seconds.
            if (left > 0) {
                // 冷却被暂停（广告关闭后）时点击继续计时
                resumeSplash()
                listener?.showToast("${(left + 999) / 1000}秒后可观看广告")
            } else {
                requestReward()
            }
        }
        updateProgress()
        // Reset to the full configured value on every view creation, so coming back to a recreated
        // view restarts the wait.
        cooldownLeft = config.buttonCooldown.toLong()
        resumeSplash()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the pending Runnable here stops cooldownDone from requesting an ad after the
        // view is gone.
        stopSplash()
        binding = null
    }

    /**
     * 暂停按钮冷却计时（广告播放、页面销毁时）
     */
    fun stopSplash() {
        // Does nothing when already paused, so repeated calls never subtract elapsed time twice.
        if (!running) return
        running = false
        handler.removeCallbacks(cooldownDone)
        // Example: started with 5000 ms and paused 1200 ms later leaves cooldownLeft at 3800.
        cooldownLeft = remainingOf(SystemClock.uptimeMillis())
    }

    /**
     * 继续按钮冷却计时
     */
    fun resumeSplash() {
        // Skips when already running or when no time is left, so a spent cooldown is never
        // rescheduled.
        if (running || cooldownLeft <= 0) return
        running = true
        startedAt = SystemClock.uptimeMillis()
        handler.postDelayed(cooldownDone, cooldownLeft)
        updateButton()
    }

    /**
     * 一个激励广告有效看完：进度 +1，看满则 complete()，否则重新冷却
     */
    fun onRewardCompleted() {
        // Example: with numberOfAds 3, the first two calls restart the cooldown and the third
        // calls complete().
        hasLookAdNum++
        updateProgress()
        if (hasLookAdNum >= config.numberOfAds) {
            listener?.complete()
        } else {
            restartCooldown()
        }
    }

    private fun requestReward() {
        // 请求广告时重新冷却，防止连续点击重复请求
        restartCooldown()
        // Passes the count watched before this ad, for example 0 for the first request.
        listener?.showReward(hasLookAdNum)
    }

    private fun restartCooldown() {
        // Stopping first removes any pending Runnable, so only one cooldownDone is ever queued.
        stopSplash()
        cooldownLeft = config.buttonCooldown.toLong()
        resumeSplash()
    }

    private fun remaining(): Long = if (running) remainingOf(SystemClock.uptimeMillis()) else cooldownLeft

    /**
     * Clamped at zero, so an overdue timer reads 0 instead of a negative value.
     */
    private fun remainingOf(now: Long): Long = (cooldownLeft - (now - startedAt)).coerceAtLeast(0)

    private fun updateButton() {
        // Half alpha only signals the cooldown. The button stays clickable, and the click handler
        // decides what happens.
        binding?.splashButton?.alpha = if (remaining() > 0) 0.5f else 1f
    }

    private fun updateProgress() {
        val b = binding ?: return
        b.splashProgress.text = "已观看 $hasLookAdNum/${config.numberOfAds}"
        // Picks the image for the current count, falling back to the last entry when the list is
        // shorter. With 2 images and 3 watched, the second image shows. An empty or null list
        // yields null.
        val img = config.imageList?.let { it.getOrNull(hasLookAdNum) ?: it.lastOrNull() }
        when {
            img != null -> listener?.loadImg(b.splashImg, img)
            // The local resource is used only when no URL was found; without one, the host's
            // setImg fills the view.
            config.placeholderRes != null -> b.splashImg.setImageResource(config.placeholderRes!!)
            else -> listener?.setImg(b.splashImg)
        }
        val progressImg = config.progressImageList?.let { it.getOrNull(hasLookAdNum) ?: it.lastOrNull() }
        // Uses the same index rule; when no progress image is found, the view is left as it was.
        progressImg?.let { listener?.loadImg(b.splashProgressImg, it) }
    }
}
