package com.quatetia.seeplusearn.earn

import adsdk.AdSdk
import android.content.Intent
import android.widget.TextView
import backend.BackendServer
import backend.User
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.TestKit
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.api.SignInClaimRequest
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData
import com.quatetia.seeplusearn.ui.activity.MainActivity
import com.quatetia.seeplusearn.ui.dialog.AppointmentDialog
import com.quatetia.seeplusearn.ui.dialog.CoinDoubleDialog
import com.quatetia.seeplusearn.ui.dialog.CoinSignDialog
import com.quatetia.seeplusearn.ui.dialog.RetainJumpDialog
import com.quatetia.seeplusearn.ui.fragment.HomeFragment
import com.quatetia.seeplusearn.ui.fragment.WangZhuanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WangZhuanFragmentTest {

    /**
     * server and user are set in setUp. activity is set only by openEarnTab, so a test must call
     * it before it touches activity.
     */
    private lateinit var server: BackendServer
    private lateinit var user: User
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The backend is reset before login, so the new user is created in a clean backend.
        server = TestKit.backend()
        AdSdk.reset()
        user = TestKit.login()
        // 预约弹窗今日已处理，不挡住赚钱页
        SpUtil.putString(App.instance, "KEY_APPOINTMENT_DATE", AppointmentDialog(App.instance).todayStr())
    }

    /**
     * settle waits for the tab's timers, requests and ads to end and clears the cached config,
     * including the jump config that the retain-dialog test sets.
     */
    @After
    fun tearDown() = TestKit.settle()

    /** 从主页面切到赚钱 Tab，等资料加载完 */
    private fun openEarnTab(): WangZhuanFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.tabEarn.performClick()
        // single() throws if the tab click attached no WangZhuanFragment or more than one.
        val f = activity.supportFragmentManager.fragments.filterIsInstance<WangZhuanFragment>().single()
        // profileResult turns non-null only after the profile answer has been delivered on the
        // main looper, and the coin and button states depend on it.
        TestKit.waitFor { f.viewModel.profileResult.value != null }
        return f
    }

    private fun coins(f: WangZhuanFragment) = f.binding.tvCoinValue.text.toString()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * getShownDialogs also keeps dialogs that were dismissed, so callers use single() or check
     * isShowing.
     */
    private inline fun <reified T> shown() = ShadowDialog.getShownDialogs().filterIsInstance<T>()

    /** 额外任务列表里某任务的按钮 */
    private fun taskButton(f: WangZhuanFragment, title: String): TextView {
        // A RecyclerView creates its rows only during layout. The tall 4000-pixel height lets
        // every task row be bound, so first can find any title. It throws if no row has that
        // title.
        val rv = f.binding.rvTasks
        rv.measure(1080, 4000)
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_task_title)!!.text == title }
            .findViewById<TextView>(R.id.tv_task_action)!!
    }

    @Test
    fun signInWatchesTheRequiredAdsThenClaimsOncePerDay() {
        val f = openEarnTab()
        assertTrue(f.binding.tvSignAction.isEnabled)
        f.binding.tvSignAction.performClick()
        val dialog = shown<CoinSignDialog>().single()
        // The dialog's action runs the required ads and then the claim, so the test waits on both
        // the coin text and the disabled sign button.
        dialog.binding.tvCoinSignAction.performClick()
        // 两条广告依次看完，带两条广告 id 领取第 1 天 100 金币
        TestKit.waitFor { coins(f) == "100" && !f.binding.tvSignAction.isEnabled }
        assertFalse(dialog.isShowing)
        assertEquals(100L, user.coins)

        // 同日再次签到：页面拦截；直接请求也被后端拒绝
        f.binding.tvSignAction.performClick()
        assertEquals("今日已签到", toast())
        ShadowToast.reset()
        // This sends an arbitrary pair of ad ids straight to the view model. The backend is
        // expected to refuse a second claim on the same day and leave the coins at 100.
        f.viewModel.signInClaim(SignInClaimRequest(listOf("a", "b")))
        TestKit.waitFor { toast() == "今日已签到" }
        assertEquals(100L, user.coins)
    }

    @Test
    fun grabsUpToTheDailyLimitThenClaimsTheGrabTaskAndGoesHomeForTheOther() {
        val f = openEarnTab()
        // Each grab pays 20 coins, so after grab i the label reads i/5 and the balance is 20 * i:
        // for example 60 after the third grab and 100 after the fifth.
        for (i in 1..5) {
            f.binding.tvGrabAction.performClick()
            TestKit.waitFor { f.binding.tvGrabAction.text == "去抢红包 $i/5" }
            assertEquals("${20 * i}", coins(f))
        }
        assertFalse(f.binding.tvGrabAction.isEnabled)
        f.binding.tvGrabAction.performClick()
        assertEquals("今日抢红包已达上限", toast())
        assertEquals(100L, user.coins)

        // 抢满 3 个的任务可领取：领取后离开列表
        val taskCount = f.binding.rvTasks.adapter!!.itemCount
        val claim = taskButton(f, "每日抢3个红包")
        assertEquals("领取", claim.text)
        claim.performClick()
        // The claim is expected to remove the task from the list and add 200 coins, so 100 + 200 =
        // 300.
        TestKit.waitFor { f.binding.rvTasks.adapter!!.itemCount == taskCount - 1 && coins(f) == "300" }
        assertEquals(300L, user.coins)

        // 未完成的翻倍任务：去首页
        val go = taskButton(f, "金币兑换翻倍1次")
        assertEquals("去完成", go.text)
        // An unfinished task's button is expected to switch to the home tab: the earn fragment is
        // hidden, not removed.
        go.performClick()
        TestKit.idle()
        assertTrue(f.isHidden)
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().isVisible)
    }

    @Test
    fun exchangeTurnsCoinsIntoCashThenDoublesWithTwoAds() {
        val f = openEarnTab()
        f.binding.tvExchange.performClick()
        assertEquals("暂无可兑换金币", toast())

        // The coins are changed on the backend's user record and the profile is reloaded, because
        // the page shows only what the profile request returns.
        user.coins = 2000
        f.refreshProfile()
        TestKit.waitFor { coins(f) == "2000" }
        f.binding.tvExchange.performClick()
        // 2000 coins are expected to become 2 in cash, which empties the coin balance.
        TestKit.waitFor { shown<CoinSignDialog>().isNotEmpty() }
        assertEquals("0", coins(f))
        assertEquals("2", f.binding.tvWithdrawValue.text.toString())
        assertEquals(2.0, user.cash, 0.0)

        // 看视频翻倍：翻倍奖励弹窗，再看一条确认翻倍
        shown<CoinSignDialog>().single().binding.tvCoinSignAction.performClick()
        // The first ad grants 200 coins. Confirming in CoinDoubleDialog plays a second ad and
        // brings the total to 400.
        TestKit.waitFor { shown<CoinDoubleDialog>().isNotEmpty() }
        val double = shown<CoinDoubleDialog>().single()
        assertEquals("恭喜获得200金币", double.binding.tvCoinDoubleCoins.text.toString())
        assertEquals(200L, user.coins)
        double.binding.tvCoinDoubleAction.performClick()
        TestKit.waitFor { double.binding.tvCoinDoubleCoins.text.toString() == "翻倍成功，共获得400金币" }
        assertEquals(400L, user.coins)
    }

    @Test
    fun withdrawOpensTheDownloadLinkWhenTheAppIsAbsent() {
        val f = openEarnTab()
        f.binding.tvWithdraw.performClick()
        // The link is opened after an answer arrives, so the test waits for the started intent. It
        // then checks for a view intent to the backend's download path with the user id.
        TestKit.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${server.baseUrl}download/cashbox.apk?uid=${user.id}", intent.dataString)
    }

    @Test
    fun tenVisibleMinutesShowTheRetainJumpDialogOncePerDay() {
        // selfEnabled = true turns on the jump config that allows the retain dialog.
        AppDataManager.setCommonJumpConfigData(CommonJumpConfigData(selfEnabled = true))
        openEarnTab()
        // idle with a duration moves the main looper clock forward, so minutes pass without real
        // waiting.
        TestKit.idle(5 * 60_000L)
        // 切走期间不计时
        activity.selectHomeTab()
        TestKit.idle(6 * 60_000L)
        assertTrue(shown<RetainJumpDialog>().isEmpty())
        activity.binding.tabEarn.performClick()
        // 5 minutes, plus 5 minutes minus 2 seconds, is 9:58 of visible time, so no dialog yet.
        // The next 3 seconds bring it to 10:01 and the dialog is expected to appear.
        TestKit.idle(5 * 60_000L - 2_000L)
        assertTrue(shown<RetainJumpDialog>().isEmpty())
        TestKit.idle(3_000L)
        val dialog = shown<RetainJumpDialog>().single()
        dialog.dismiss()

        // 今日已展示：再停留 10 分钟不再弹
        activity.selectHomeTab()
        activity.binding.tabEarn.performClick()
        // 11 more visible minutes on the same day still leave exactly one RetainJumpDialog among
        // the shown dialogs.
        TestKit.idle(11 * 60_000L)
        assertEquals(1, shown<RetainJumpDialog>().size)
    }
}
