/*
 * Covers MainActivity's back-press retain dialog, the daily appointment dialog and switching
 * between tabs under Robolectric, with a logged-in user in every test. Limits of once per day are
 * controlled through SpUtil keys. Writing today() under KEY_APPOINTMENT_DATE keeps the appointment
 * dialog away, so the dialog under test is the latest one shown. start builds and resumes the
 * activity and idles the looper. Dialog counts come from ShadowDialog, which keeps listing
 * dismissed dialogs, so counts add up across several start calls in one test.
 */
package com.quatetia.seeplusearn.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import adsdk.AdSdk
import backend.SystemRoutes
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.TestKit
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpAppItemData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigsData
import com.quatetia.seeplusearn.ui.activity.MainActivity
import com.quatetia.seeplusearn.ui.activity.SplashAdsActivity
import com.quatetia.seeplusearn.ui.dialog.AppointmentDialog
import com.quatetia.seeplusearn.ui.dialog.RetainAppDialog
import com.quatetia.seeplusearn.ui.fragment.BannerFragment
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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        // The backend is set up and the ad switches cleared before login, giving each test a fresh
        // server, a fresh user and no leftover ad outcome.
        TestKit.backend()
        AdSdk.reset()
        TestKit.login()
    }

    @After
    fun tearDown() = TestKit.settle()

    /**
     * Idling after setup lets dialogs posted during startup be shown before the caller inspects
     * them.
     */
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { TestKit.idle() }

    private fun appointmentDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AppointmentDialog>()

    /**
     * Uses the dialog's own todayStr, so the value a test stores or compares has the same format
     * that the appointment flow writes, as the third test's assertion shows.
     */
    private fun today() = AppointmentDialog(App.instance).todayStr()

    /** 新安装：启动页随配置加载通用跳转配置，从未打开影视搜索，主页面返回也弹出挽留弹窗 */
    @Test
    fun fromLauncherThroughSplash_backOnMainShowsRetainDialog() {
        // With one ad required, a single click on the splash button is enough to move on to the
        // main page.
        SystemRoutes.numberOfAds = 1
        val splash = Robolectric.buildActivity(SplashAdsActivity::class.java).setup().get()
        // Waits until the splash button exists and login has produced a user id.
        TestKit.waitFor { splash.findViewById<View>(R.id.splash_button) != null && App.instance.userInfo.id.isNotEmpty() }
        // Lets the click cooldown pass; otherwise the click would not request an ad.
        TestKit.idle(1000)
        splash.requireViewById<View>(R.id.splash_button).performClick()
        TestKit.idle()
        // Builds MainActivity from the intent the splash actually started, the same path a launch
        // through the splash takes.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        main.onBackPressedDispatcher.onBackPressed()
        TestKit.idle()
        // The retain dialog is shown even though film search was never opened on this fresh
        // install.
        assertTrue(TestKit.latestDialog() is RetainAppDialog)
        // The back press is consumed by the dialog instead of finishing the activity.
        assertFalse(main.isFinishing)
    }

    @Test
    fun backShowsRetainDialogOnceADayAndItsButtonOpensTheSelectedApp() {
        // Marks the appointment dialog as shown today so it does not cover the retain dialog.
        SpUtil.putString(App.instance, "KEY_APPOINTMENT_DATE", today())
        // Two categories, each with one app: comic first, game second.
        AppDataManager.setCommonJumpConfigData(
            CommonJumpConfigData(
                true, CommonJumpConfigsData(
                    comic = listOf(CommonJumpAppItemData(packageName = "com.comic.app", downloadUrl = "https://dl.test/comic.apk")),
                    game = listOf(CommonJumpAppItemData(packageName = "com.game.app", downloadUrl = "https://dl.test/game.apk"))
                )
            )
        )
        // 漫画应用已安装，游戏应用未安装
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.comic.app")
        // Registering a launcher activity makes the comic package resolvable, so it counts as
        // installed; the game package gets no entry.
        shadowOf(App.instance.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.comic.app"; name = "com.comic.app.Main" }
        })
        val activity = start()
        activity.onBackPressedDispatcher.onBackPressed()
        TestKit.idle()
        val dialog = TestKit.latestDialog() as RetainAppDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)

        // 默认选中第一项（漫画）：已安装，拉起应用
        dialog.findViewById<View>(R.id.button)!!.performClick()
        // With comic selected by default, the button starts an intent aimed at the comic package.
        assertEquals("com.comic.app", shadowOf(activity).nextStartedActivity.component?.packageName)

        // 选中游戏：未安装，打开下载链接
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Selecting position 1 picks the game entry; the view holder exists because the dialog's
        // list has been laid out.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.button)!!.performClick()
        // The game is not installed, so the button opens its download URL with ACTION_VIEW
        // instead.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://dl.test/game.apk", view.dataString)

        // 关闭后退出
        dialog.findViewById<View>(R.id.close)!!.performClick()
        // Closing the dialog goes on to finish the activity the back press was for.
        assertTrue(activity.isFinishing)

        // 今日已展示：再次返回直接退出
        val again = start()
        // The retain date for today is now stored, so this back press skips the dialog.
        again.onBackPressedDispatcher.onBackPressed()
        TestKit.idle()
        assertTrue(again.isFinishing)
        // Only the first activity's dialog was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<RetainAppDialog>().size)
    }

    @Test
    fun appointAfterPaidAdStoresTodayAndDialogStaysAwayForTheDay() {
        // 关闭也要看广告，但不记录预约
        start()
        // The first start shows exactly one appointment dialog.
        val first = appointmentDialogs().single()
        assertTrue(first.isShowing)
        first.binding.close.performClick()
        TestKit.idle()
        assertFalse(first.isShowing)
        // Closing leaves the key at its "" default, so nothing is stored.
        assertEquals("", SpUtil.getString(App.instance, "KEY_APPOINTMENT_DATE", ""))

        // 奖励无效的广告不算预约
        start()
        // last() is the dialog from the newest start, since earlier ones stay in the shown list.
        val second = appointmentDialogs().last()
        // The next rewarded ad reports an invalid reward.
        AdSdk.nextRewardInvalid = true
        second.binding.btnAppoint.performClick()
        TestKit.idle()
        // The dialog closes anyway, but the date is not stored.
        assertFalse(second.isShowing)
        assertEquals("", SpUtil.getString(App.instance, "KEY_APPOINTMENT_DATE", ""))

        start()
        val third = appointmentDialogs().last()
        // Three starts with no stored date have each shown one dialog.
        assertEquals(3, appointmentDialogs().size)
        third.binding.btnAppoint.performClick()
        TestKit.idle()
        assertFalse(third.isShowing)
        // A paid ad through the appoint button stores today's date.
        assertEquals(today(), SpUtil.getString(App.instance, "KEY_APPOINTMENT_DATE", ""))

        // 当天不再弹出
        start()
        // The fourth start shows no new dialog, so the count stays at 3.
        assertEquals(3, appointmentDialogs().size)
    }

    @Test
    fun selectHomeTabFromEarnTabShowsHomeAndFilmTabShowsCarousel() {
        // Keeps the appointment dialog from showing during the tab checks.
        SpUtil.putString(App.instance, "KEY_APPOINTMENT_DATE", today())
        val activity = start()
        val fm = activity.supportFragmentManager
        val home = fm.fragments.filterIsInstance<HomeFragment>().single()

        activity.binding.tabFilm.performClick()
        // The film tab adds its BannerFragment without waiting for the looper, so the test polls
        // for it.
        TestKit.waitFor { fm.fragments.any { it is BannerFragment } }
        // The film carousel's scroll view is visible while the home fragment is hidden.
        assertEquals(View.VISIBLE, activity.binding.filmScroll.visibility)
        assertTrue(home.isHidden)

        activity.binding.tabEarn.performClick()
        TestKit.idle()
        val earn = fm.fragments.filterIsInstance<WangZhuanFragment>().single()
        assertTrue(earn.isVisible)
        // Leaving the film tab hides the carousel again.
        assertEquals(View.GONE, activity.binding.filmScroll.visibility)

        // Calling selectHomeTab directly must show home, hide the earn fragment and mark the home
        // tab as selected.
        activity.selectHomeTab()
        TestKit.idle()
        assertTrue(home.isVisible)
        assertTrue(earn.isHidden)
        assertTrue(activity.binding.tabHome.isSelected)
    }
}
