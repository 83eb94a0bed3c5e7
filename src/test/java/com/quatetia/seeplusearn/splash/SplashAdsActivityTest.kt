/*
 * Drives SplashAdsActivity against the test backend. It covers config loading, the splash that
 * counts ads, login by device id, members passing without ads, retrying after a failed config
 * load, and crash reporting. setUp keeps the BackendServer so tests can look up the user behind
 * the stored TOKEN. The splash and text helpers read the SplashFragment in frame_layout; splash
 * gives null before that fragment is added. Clicks on the splash button are spaced by idle(1000),
 * because a click inside the cooldown requests no ad, as the first test shows.
 */
package com.quatetia.seeplusearn.splash

import adsdk.AdSdk
import android.widget.TextView
import backend.BackendServer
import backend.SystemRoutes
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.TestKit
import com.quatetia.seeplusearn.common.DeviceIDManager
import com.quatetia.seeplusearn.common.base.LoadingState
import com.quatetia.seeplusearn.common.utils.CrashHandler
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.ui.activity.MainActivity
import com.quatetia.seeplusearn.ui.activity.SplashAdsActivity
import com.quatetia.splash.fragment.SplashFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashAdsActivityTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        // Kept as a field so tests can look up backend users by token.
        backend = TestKit.backend()
        AdSdk.reset()
    }

    @After
    fun tearDown() = TestKit.settle()

    /**
     * Gives "" when no token is stored.
     */
    private fun token() = SpUtil.getString(App.instance, "TOKEN") ?: ""

    /**
     * Null until the fragment has been added to frame_layout.
     */
    private fun splash(activity: SplashAdsActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as? SplashFragment

    /**
     * The !! calls fail the test if the fragment or the view with that id is missing.
     */
    private fun text(activity: SplashAdsActivity, id: Int) =
        splash(activity)!!.requireView().findViewById<TextView>(id)!!.text.toString()

    @Test
    fun launcherLoadsConfigShowsSplashCountsAdsLogsInAndOpensMain() {
        // The config asks for two ads, which the title and progress text must reflect.
        SystemRoutes.numberOfAds = 2
        val activity = Robolectric.buildActivity(SplashAdsActivity::class.java).setup().get()
        // Waits for both the splash view and a logged-in user, since config loading and login
        // finish separately.
        TestKit.waitFor { splash(activity)?.view != null && App.instance.userInfo.id.isNotEmpty() }

        assertEquals("观看2个广告，免费进入", text(activity, R.id.splash_title))
        assertEquals(2, AppDataManager.getAdData()?.numberOfAds)
        // Loading the config stored both the ad data and the system info.
        assertNotNull(AppDataManager.getSystemInfoData()?.userAdConfigNormal)
        // OAID 在 Robolectric 上取不到，走 UMID 登录；token 已保存
        val user = backend.userByToken(token())!!
        assertEquals(user.id, App.instance.userInfo.id)
        // The user was registered under this device's UMID.
        assertEquals(DeviceIDManager.umid, user.deviceIds["umid"])

        val button = splash(activity)!!.requireView().findViewById<TextView>(R.id.splash_button)!!
        TestKit.idle(1000)
        button.performClick()
        TestKit.idle()
        // One click after the cooldown counts one watched ad.
        assertEquals("已观看 1/2", text(activity, R.id.splash_progress))
        // 冷却未到时点击不请求广告
        button.performClick()
        TestKit.idle()
        // The click made during the cooldown left the progress unchanged.
        assertEquals("已观看 1/2", text(activity, R.id.splash_progress))

        TestKit.idle(1000)
        button.performClick()
        TestKit.idle()
        // The second ad completes the count, so MainActivity starts and the splash finishes.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    /** 会员（后端设置）不看广告：每次点击直接算看完一个，看满进入主页面 */
    @Test
    fun memberPassesTheSplashWithoutWatchingAds() {
        // Membership is set on the backend user, so the app learns of it only through login.
        TestKit.login().vipType = 1
        val activity = Robolectric.buildActivity(SplashAdsActivity::class.java).setup().get()
        // Waits until the app sees the user as VIP.
        TestKit.waitFor { splash(activity)?.view != null && App.isVip() }
        val button = splash(activity)!!.requireView().findViewById<TextView>(R.id.splash_button)!!
        // Three clicks, matching the three-ad title that the default config gives in the retry
        // test below.
        repeat(3) {
            TestKit.idle(1000)
            button.performClick()
            TestKit.idle()
        }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun storedTokenRefusedByBackendLeadsToNewLogin() {
        // Stores a token the backend does not know.
        SpUtil.putString(App.instance, "TOKEN", "stale-token")
        Robolectric.buildActivity(SplashAdsActivity::class.java).setup()
        // Waits until the token has been replaced by a new login.
        TestKit.waitFor { token() != "stale-token" && App.instance.userInfo.id.isNotEmpty() }

        assertEquals(backend.userByToken(token())!!.id, App.instance.userInfo.id)
    }

    @Test
    fun failedConfigLoadIsRetriedOnResume() {
        // The first config request fails.
        SystemRoutes.failNext = true
        val controller = Robolectric.buildActivity(SplashAdsActivity::class.java).setup()
        val activity = controller.get()
        // Waits for the view model to report the error.
        TestKit.waitFor { activity.viewModel.loadingState.value is LoadingState.Error }
        // No splash fragment is added while the config has failed.
        assertNull(splash(activity))

        // This resume retries the config load.
        controller.pause().resume()
        // 配置仍在加载时再次回到前台：不再请求，只加一个启动页
        controller.pause().resume()
        TestKit.waitFor { splash(activity)?.view != null }
        TestKit.idle(1000)
        // Two resumes still leave only one SplashFragment.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is SplashFragment })
        assertEquals("观看3个广告，免费进入", text(activity, R.id.splash_title))

        // 启动页显示中重建（如旋转）：恢复的 Fragment 保留标题，不崩溃
        assertEquals("观看3个广告，免费进入", text(controller.recreate().get(), R.id.splash_title))
    }

    @Test
    fun uncaughtExceptionIsReportedToBackend() {
        // Kept so the finally block can put the JVM-wide handler back for later tests.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        try {
            // 之前的默认处理器换成空实现，避免结束测试进程
            Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
            // The test relies on init replacing the default handler, so the next line reaches
            // CrashHandler, which wraps the no-op handler set above.
            CrashHandler.instance.init(App.instance)
            // Calling the handler directly reports the exception without any thread actually
            // dying.
            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }

        // Exactly one error log reached the backend.
        val log = SystemRoutes.errorLogs.single()
        assertEquals("IllegalStateException", log.get("exceptionType").asString)
        assertEquals("boom", log.get("message").asString)
        // The stack trace is the test's own, so it contains this method's name.
        assertTrue(log.get("stackTrace").asString.contains("uncaughtExceptionIsReportedToBackend"))
    }
}
