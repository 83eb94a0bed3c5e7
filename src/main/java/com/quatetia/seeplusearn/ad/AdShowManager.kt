/*
 * Single entry point for reward, banner and interstitial ads. The show methods pass each request
 * through allowed(), which lets the ad through when no system config exists; only when a config is
 * present does the AppDataManager rule decide. Allowed requests call AdSdk.load with Config.adId
 * and, on success, the matching AdSdk show method, whose AdListener forwards events to the
 * caller's state delegate. Load failures reach the delegate for reward ads, but only the log for
 * banners and interstitials.
 */
package com.quatetia.seeplusearn.ad

import adsdk.AdCallback
import adsdk.AdListener
import adsdk.AdSdk
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.ad.adaction.BannerAdStateDelegate
import com.quatetia.seeplusearn.ad.adaction.IntersAdStateDelegate
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager

/**
 * 广告展示入口：按 AppDataManager 的规则（调用方传入的 isVip）决定是否展示，再通过广告 SDK 加载并展示
 * 系统配置还没加载（内存和缓存都没有）时不拦截，按默认展示
 */
object AdShowManager {
    private const val TAG = "AdShowManager"

    /** 弹窗关闭插页的触发点 */
    private const val DIALOG_CLOSE_INTERS = "dialogCloseInters"

    fun initSdk(context: Context) {
        AdSdk.init(context.applicationContext, Config.appId)
    }

    /** 规则判断：getSystemInfoData() 同时把缓存读进内存，规则只读内存 */
    private fun allowed(rule: () -> Boolean): Boolean =
        AppDataManager.getSystemInfoData() == null || rule()

    /**
     * 激励视频。activity 为空时不加载，delegate 收到 onAdLoadError；规则不展示时，解锁类（isAutoResponse）
     * 直接收到有效奖励和关闭（没有广告，不上报），其余收到 onAdLoadError
     */
    fun showRewardAd(activity: Activity?, delegate: RewardAdStateDelegate, isVip: Boolean) {
        if (activity == null) {
            delegate.onAdLoadError(-1, "activity is null")
            return
        }
        if (!allowed { AppDataManager.isShowReward(isVip) }) {
            // This path skips onLoadStart, so the reward flag is not reset first. The synthesized
            // onReward sets it to true, and onAdClose then dismisses the loading dialog only when
            // the delegate was built with closeDismissLoadingDialog.
            if (delegate.rewardPreAd) {
                delegate.onReward(null, null, true, 0, null)
                delegate.onAdClose(null, null)
            } else {
                delegate.onAdLoadError(-2, "激励广告未开启")
            }
            return
        }
        // onLoadStart clears the delegate's reward flag and shows its loading dialog before the
        // asynchronous load. A load error or video error dismisses the dialog, and a close
        // dismisses it when closeDismissLoadingDialog is set.
        delegate.onLoadStart()
        // The ad is shown straight from the load callback. rewardType is passed as 0 and extraInfo
        // as null because AdListener.onReward carries neither value.
        AdSdk.load(AdSdk.REWARD, Config.adId, { ad ->
            AdSdk.showReward(activity, ad, object : AdListener {
                override fun onShow(ad: AdCallback, transId: String) = delegate.onAdShow(ad, transId)
                override fun onReward(ad: AdCallback, transId: String, isRewardValid: Boolean) =
                    delegate.onReward(ad, transId, isRewardValid, 0, null)
                override fun onVideoError(ad: AdCallback, transId: String) = delegate.onVideoError(ad, transId)
                override fun onClose(ad: AdCallback, transId: String) = delegate.onAdClose(ad, transId)
            })
        }, { code, msg -> delegate.onAdLoadError(code, msg) })
    }

    /**
     * 激励视频结束（关闭、出错或未展示）后跳转
     */
    fun showRewardAdThenJump(activity: FragmentActivity, trigger: String, onJump: () -> Unit) {
        // The jumped flag makes onJump run at most once per call, even if both a video error and a
        // close arrive. Each override calls super first, so the loading dialog is still dismissed
        // and the event still reported. With the default isAutoResponse, a rule-blocked ad arrives
        // as onReward plus onAdClose, so the jump still happens.
        showRewardAd(activity, object : RewardAdStateDelegate(App.adsViewModel, trigger) {
            private var jumped = false

            private fun jumpOnce() {
                if (jumped) return
                jumped = true
                onJump()
            }

            override fun onAdClose(ad: AdCallback?, transId: String?) {
                super.onAdClose(ad, transId)
                jumpOnce()
            }

            override fun onVideoError(ad: AdCallback?, transId: String?) {
                super.onVideoError(ad, transId)
                jumpOnce()
            }

            override fun onAdLoadError(errorCode: Int, errorMsg: String) {
                super.onAdLoadError(errorCode, errorMsg)
                jumpOnce()
            }
        }, App.isVip())
    }

    /**
     * Banner：放进 container，container 为空时不展示
     */
    fun showBannerAd(activity: Activity, container: ViewGroup?, delegate: BannerAdStateDelegate, isVip: Boolean) {
        // A missing container or a blocked rule returns without any delegate callback.
        if (container == null || !allowed { AppDataManager.isShowBanner(isVip) }) return
        AdSdk.load(AdSdk.BANNER, Config.adId, { ad ->
            AdSdk.showBanner(container, ad, object : AdListener {
                override fun onShow(ad: AdCallback, transId: String) = delegate.onAdShow(ad, transId)
                override fun onClick(ad: AdCallback, transId: String) = delegate.onAdClick(ad, transId)
                override fun onClose(ad: AdCallback, transId: String) = delegate.onAdClose(ad, transId)
            })
        }, { code, msg -> LogUtil.e(TAG, "banner load error: $code $msg") })
    }

    /**
     * 页面插页：指定位置开启（code 且 enabled 为 "1"），或插页开启且页面在插页页面列表里
     */
    fun showIntersAd(activity: Activity, delegate: IntersAdStateDelegate, isVip: Boolean) {
        // The delegate's value is both the reported trigger point and the page position code.
        // Example: for "videoSelect" the ad shows if that special position is enabled, or if
        // global interstitials are on and the page is in the list. With no system config it shows
        // regardless.
        val position = delegate.value
        if (!allowed {
                AppDataManager.shouldShowSpecialIntersAd(position, isVip) ||
                    (AppDataManager.isShowGlobalInters(isVip) && AppDataManager.shouldShowIntersAd(position, isVip))
            }) return
        loadAndShowInters(activity, delegate)
    }

    /**
     * 弹窗关闭时的组合插页：开启组合插页且普通用户全局插页开启时展示（会员不展示）
     */
    fun showDialogCloseIntersAd(context: Context) {
        // Returns quietly when the context has no Activity in its wrapper chain.
        val activity = App.getActivityFromContext(context) ?: return
        // 读一次广告数据，把缓存读进内存（组合插页规则只读内存）
        AppDataManager.getAdData()
        // This check sits outside allowed(), so it also gates the ad when no system config is
        // loaded.
        if (!AppDataManager.shouldShowCombineIntersAd()) return
        if (!allowed { !App.isVip() && AppDataManager.globalIntersEnable() }) return
        // A new delegate is built per call, so each dialog-close interstitial gets its own group
        // id.
        loadAndShowInters(activity, IntersAdStateDelegate(App.adsViewModel, DIALOG_CLOSE_INTERS))
    }

    /**
     * Shared by both interstitial paths; the delegate only ever sees show and close.
     */
    private fun loadAndShowInters(activity: Activity, delegate: IntersAdStateDelegate) {
        AdSdk.load(AdSdk.INTERS, Config.adId, { ad ->
            AdSdk.showInters(activity, ad, object : AdListener {
                override fun onShow(ad: AdCallback, transId: String) = delegate.onAdShow(ad, transId)
                override fun onClose(ad: AdCallback, transId: String) = delegate.onAdClose(ad, transId)
            })
        }, { code, msg -> LogUtil.e(TAG, "inters load error: $code $msg") })
    }

    fun preLoadAllAd(activity: Activity) {
        preRewardAd(activity)
        preIntersAd(activity)
    }

    fun preRewardAd(activity: Activity) {
        // The reward slot is preloaded without any rule check.
        AdSdk.preload(AdSdk.REWARD, Config.adId)
    }

    /** 页面插页或全局插页开启时才预加载插页 */
    fun preIntersAd(activity: Activity) {
        // These switches take no isVip argument, so the preload decision is the same for members
        // and non-members.
        if (allowed { AppDataManager.pageIntersEnable() || AppDataManager.globalIntersEnable() }) {
            AdSdk.preload(AdSdk.INTERS, Config.adId)
        }
    }
}
