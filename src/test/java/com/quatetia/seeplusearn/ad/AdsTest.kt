package com.quatetia.seeplusearn.ad

import adsdk.AdCallback
import adsdk.AdSdk
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import backend.AdRoutes
import com.google.gson.JsonPrimitive
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.TestKit
import com.quatetia.seeplusearn.ad.adaction.BannerAdStateDelegate
import com.quatetia.seeplusearn.ad.adaction.IntersAdStateDelegate
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.AdData
import com.quatetia.seeplusearn.data.model.remote.system.SystemInfoData
import com.quatetia.seeplusearn.data.model.remote.system.SystemInfoData.UserAdConfig
import com.quatetia.seeplusearn.ui.activity.SplashAdsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * TestKit.backend() must run first: it publishes the loopback base URL as a system property
     * and resets the backend's state. AdSdk.reset() then puts back the SDK flags a previous test
     * may have left set, such as nextRewardInvalid.
     */
    @Before
    fun setUp() {
        TestKit.backend()
        AdSdk.reset()
    }

    @After
    fun tearDown() = TestKit.settle()

    /** 前置广告页看一个激励视频：进度 +1，广告记录与服务器回调到达后端；无效奖励不推进 */
    @Test
    fun splashRewardAdPaysOutAndReachesBackend() {
        // The login comes before the activity is built, so the splash screen's requests already
        // carry this user's token.
        val user = TestKit.login()
        val activity = Robolectric.buildActivity(SplashAdsActivity::class.java).setup().get()
        // The button appears only after network answers are handled on the main looper, so waitFor
        // polls. Then idle(1000) moves the looper clock a second forward before the tap.
        TestKit.waitFor { activity.findViewById<View>(R.id.splash_button) != null }
        TestKit.idle(1000)
        activity.requireViewById<View>(R.id.splash_button).performClick()
        // 只看本用户的上报（前一个测试的请求可能晚到）
        val records = {
            AdRoutes.adRecords.filter { it["userId"] == JsonPrimitive(user.id) && it["triggerPoint"].asString == AdTrigger.OUT_REWARDED.value }
        }
        // Both lambdas filter again on every call, so waitFor sees each new row as it arrives.
        val callbacks = { AdRoutes.serverCallbacks.filter { it["userId"] == JsonPrimitive(user.id) } }
        // One watched rewarded ad is expected to produce one server callback and three ad records
        // for this user and trigger.
        TestKit.waitFor { callbacks().size == 1 && records().size == 3 }
        val progress = activity.requireViewById<TextView>(R.id.splash_progress)
        assertEquals("已观看 1/3", progress.text.toString())
        assertFalse(activity.loadingDialog.isShowing)
        // The three records are show, reward and close. They are expected to share one groupId,
        // the same num of 1, and the pre-ad flags.
        assertEquals(setOf("show", "reward", "close"), records().map { it["adBehavior"].asString }.toSet())
        assertEquals(1, records().map { it["groupId"].asString }.distinct().size)
        for (r in records()) {
            assertEquals(AdTrigger.OUT_REWARDED.value, r["triggerPoint"].asString)
            assertEquals(1, r["num"].asInt)
            assertTrue(r["isPreAd"].asBoolean)
            assertEquals("0", r["reachedLimit"].asString)
        }

        // With an invalid reward the ad still reports show, reward and close, which brings the
        // total to 6. The progress must stay at 1/3, and no second server callback may arrive.
        AdSdk.nextRewardInvalid = true
        TestKit.idle(1000)
        activity.requireViewById<View>(R.id.splash_button).performClick()
        TestKit.waitFor { records().size == 6 }
        assertEquals("已观看 1/3", progress.text.toString())
        assertEquals(1, callbacks().size)
    }

    /** 会员与普通用户配置：*AdEnabled 为 true 表示免除该类广告，插页开关为 true 表示展示 */
    @Test
    fun memberAndNormalConfigDecideWhichAdsShow() {
        // With exempt = true the member config turns the reward, banner and feed flags on and both
        // interstitial switches off; the normal config is the opposite. For example, isVip = false
        // reads the normal config, whose rewardAdEnabled is false, so isShowReward is expected to
        // be true.
        setConfig(member = config(true), normal = config(false))
        for (isVip in listOf(false, true)) {
            assertEquals(!isVip, AppDataManager.isShowReward(isVip))
            assertEquals(!isVip, AppDataManager.isShowBanner(isVip))
            assertEquals(!isVip, AppDataManager.isShowNative(isVip))
            assertEquals(!isVip, AppDataManager.isShowGlobalInters(isVip))
        }
        // These checks take no vip argument. They are expected to be true, which matches only the
        // normal config's interstitial switches, since the member's are false.
        assertTrue(AppDataManager.pageIntersEnable() && AppDataManager.globalIntersEnable())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val normal = RecordingReward()
        // This is a normal user with an activity: the ad should load and pay a reward that carries
        // a non-empty adUniqueId.
        AdShowManager.showRewardAd(activity, normal, false)
        // 会员不看激励广告：解锁类（isAutoResponse）直接得到有效奖励并关闭，没有广告；发金币的（false）加载失败
        val member = RecordingReward()
        AdShowManager.showRewardAd(activity, member, true)
        val memberCoins = RecordingReward(autoResponse = false)
        AdShowManager.showRewardAd(activity, memberCoins, true)
        val noActivity = RecordingReward()
        // Without an activity the request is expected to end in onAdLoadError.
        AdShowManager.showRewardAd(null, noActivity, false)
        // The callbacks are posted to the main looper, so none of the flags below are set until it
        // idles.
        TestKit.idle()
        assertTrue(normal.isRewardArrived() && normal.adUniqueId.isNotEmpty())
        // The order is normal, member, memberCoins, noActivity. Only the member path for coin
        // payouts and the null-activity path report a load error.
        assertEquals(listOf(false, false, true, true), listOf(normal, member, memberCoins, noActivity).map { it.loadError })
        assertTrue(member.isRewardArrived() && member.closed && member.adUniqueId.isEmpty())
        assertFalse(memberCoins.isRewardArrived() || memberCoins.closed)

        // failNextLoad makes the next load fail, and nextVideoError makes the next ad report a
        // video error. The same trigger is used, so these feed the record count checked at the
        // end.
        AdSdk.failNextLoad = true
        val failed = RecordingReward()
        AdShowManager.showRewardAd(activity, failed, false)
        AdSdk.nextVideoError = true
        val broken = RecordingReward()
        AdShowManager.showRewardAd(activity, broken, false)
        TestKit.idle()
        assertTrue(failed.loadError && !failed.isRewardArrived())
        assertTrue(broken.videoError && !broken.isRewardArrived())

        val normalBanner = FrameLayout(activity)
        val memberBanner = FrameLayout(activity)
        AdShowManager.showBannerAd(activity, normalBanner, BannerAdStateDelegate(App.adsViewModel, AdTrigger.SELECT_BOTTOM.value), false)
        AdShowManager.showBannerAd(activity, memberBanner, BannerAdStateDelegate(App.adsViewModel, AdTrigger.SELECT_BOTTOM.value), true)
        TestKit.idle()
        // A banner is expected to add one child view for a normal user and none for a member.
        assertEquals(1, normalBanner.childCount)
        assertEquals(0, memberBanner.childCount)

        // 后端只收到普通用户那条广告（展示、奖励、关闭）和出错那条的上报，回调只有一次
        TestKit.settle()
        // 4 is the normal user's three records plus one from the video error. The auto-granted
        // member reward, the member coin request and the two failed loads are expected to add
        // none.
        assertEquals(4, AdRoutes.adRecords.count { it["triggerPoint"].asString == AdTrigger.SEARCH_UNLOCK.value })
        // The only valid reward that came from a real ad is the normal user's, so there is exactly
        // one callback.
        assertEquals(1, AdRoutes.serverCallbacks.size)
    }

    /** 前插周期：周期内看满次数不展示，周期过去后重置计数 */
    @Test
    fun frontAdCycleLimitsAndResets() {
        val ctx = App.instance
        // With rounds = 2 and cycleDays = 1, the check expects a look count of 0 or 1 to allow the
        // front ad and 2 to block it. The member's rounds = 0 blocks it outright.
        setConfig(member = config(true, rounds = 0), normal = config(false, rounds = 2))
        assertTrue(AppDataManager.isShowFrontAd(false))
        SpUtil.putInt(ctx, "KEY_USER_LOOK_COUNT", 1)
        assertTrue(AppDataManager.isShowFrontAd(false))
        SpUtil.putInt(ctx, "KEY_USER_LOOK_COUNT", 2)
        assertFalse(AppDataManager.isShowFrontAd(false))
        // Setting the open time a full day back makes the one-day cycle end. The next check is
        // then expected to reset KEY_USER_LOOK_COUNT to 0; the -1 default proves the value was
        // written.
        SpUtil.putLong(ctx, "KEY_USER_OPEN_TIME", System.currentTimeMillis() - 86_400_000L)
        assertTrue(AppDataManager.isShowFrontAd(false))
        assertEquals(0, SpUtil.getInt(ctx, "KEY_USER_LOOK_COUNT", -1))
        assertFalse(AppDataManager.isShowFrontAd(true))
    }

    /** 页面插页列表、指定位置插页、组合插页与空位置 */
    @Test
    fun interstitialListsAndCombine() {
        // Only the normal config lists the page "videoSelect". The position "shortVideo" is "1"
        // for normal users and "0" for members, and "home" uses the value "true".
        setConfig(
            member = config(true, positions = mapOf("shortVideo" to "0")),
            normal = config(false, pages = listOf("videoSelect"), positions = mapOf("shortVideo" to "1", "home" to "true"))
        )
        assertTrue(AppDataManager.shouldShowIntersAd("videoSelect", false))
        // Page names are expected to match exactly, so a different capital letter fails. An empty
        // name or a member also fail.
        assertFalse(AppDataManager.shouldShowIntersAd("VideoSelect", false))
        assertFalse(AppDataManager.shouldShowIntersAd("videoSelect", true))
        assertFalse(AppDataManager.shouldShowIntersAd("", false))
        assertTrue(AppDataManager.shouldShowSpecialIntersAd("shortVideo", false))
        // Only the value "1" is expected to turn a position on; "true" does not.
        assertFalse(AppDataManager.shouldShowSpecialIntersAd("home", false))
        assertFalse(AppDataManager.shouldShowSpecialIntersAd("shortVideo", true))
        assertFalse(AppDataManager.shouldShowSpecialIntersAd("", false))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shown = mutableListOf<String>()
        // Each delegate appends its own trigger after the app's onAdShow handling, so shown lists
        // the interstitials in the order they were displayed.
        fun inters(trigger: AdTrigger) = object : IntersAdStateDelegate(App.adsViewModel, trigger.value) {
            override fun onAdShow(ad: AdCallback, transId: String) {
                super.onAdShow(ad, transId)
                shown += trigger.value
            }
        }
        AdShowManager.showIntersAd(activity, inters(AdTrigger.VIDEO_SEARCH_INTERS), false)
        AdShowManager.showIntersAd(activity, inters(AdTrigger.SHORT_VIDEO_INTERS), true)
        TestKit.idle()
        // Only the normal user's interstitial is expected to show; the member's request produces
        // no onAdShow.
        assertEquals(listOf(AdTrigger.VIDEO_SEARCH_INTERS.value), shown)

        // The combined-interstitial switch reads the AdData value "1" as on and "0" as off.
        AppDataManager.setAdData(AdData(combineInterstitial = "1"))
        assertTrue(AppDataManager.shouldShowCombineIntersAd())
        AppDataManager.setAdData(AdData(combineInterstitial = "0"))
        assertFalse(AppDataManager.shouldShowCombineIntersAd())
    }

    private fun setConfig(member: UserAdConfig, normal: UserAdConfig) =
        AppDataManager.setSystemInfoData(SystemInfoData(userAdConfigMember = member, userAdConfigNormal = normal))

    /**
     * A single flag sets all three exemptions and, inverted, both interstitial switches. cycleDays
     * is fixed at 1, and the page list and position map become the config's lists.
     */
    private fun config(exempt: Boolean, rounds: Int = 2, pages: List<String> = emptyList(), positions: Map<String, String> = emptyMap()) =
        UserAdConfig(
            feedAdEnabled = exempt, bannerAdEnabled = exempt, rewardAdEnabled = exempt,
            pageInterstitialAdEnabled = !exempt, globalInterstitialAdEnabled = !exempt,
            cycleDays = 1, cycleRounds = rounds,
            pageInterstitialPages = pages.map { SystemInfoData.PageInterstitialPage(it) },
            interstitialPositionConfig = positions.map { SystemInfoData.InterstitialPosition(it.key, it.value) }
        )

    /**
     * Every instance uses the SEARCH_UNLOCK trigger, which is what the final record count filters
     * on. autoResponse defaults to true. Each override calls super first, so the app's own
     * handling runs before the flag is set.
     */
    private class RecordingReward(autoResponse: Boolean = true) :
        RewardAdStateDelegate(App.adsViewModel, AdTrigger.SEARCH_UNLOCK.value, isAutoResponse = autoResponse) {
        var loadError = false
        var videoError = false
        var closed = false
        override fun onAdClose(ad: AdCallback?, transId: String?) {
            super.onAdClose(ad, transId)
            closed = true
        }

        override fun onAdLoadError(errorCode: Int, errorMsg: String) {
            super.onAdLoadError(errorCode, errorMsg)
            loadError = true
        }

        override fun onVideoError(ad: AdCallback?, transId: String?) {
            super.onVideoError(ad, transId)
            videoError = true
        }
    }
}
