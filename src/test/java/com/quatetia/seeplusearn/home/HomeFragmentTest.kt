/*
 * Drives MainActivity's home tab under Robolectric and checks the short-video feed that
 * HomeFragment hosts in fl_container. The feed must load, advance on swipes, raise a retain dialog
 * once a day after thirty swipes, and record short-video interstitials only while the tab is
 * visible. Each test starts from setUp's resets. startHome builds the activity and pumps the main
 * looper until a content page with a view exists. The tests then send synthetic swipes and read
 * dialogs from ShadowDialog and ad records from AdRoutes.
 */
package com.quatetia.seeplusearn.home

import adsdk.AdSdk
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import backend.AdRoutes
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentFragment
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.TestKit
import com.quatetia.seeplusearn.ad.AdTrigger
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData
import com.quatetia.seeplusearn.ui.activity.MainActivity
import com.quatetia.seeplusearn.ui.dialog.RetainJumpDialog
import com.quatetia.seeplusearn.ui.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    /**
     * Set only by startHome, so any test that reads activity or home must call startHome first.
     */
    private lateinit var activity: MainActivity
    private lateinit var home: HomeFragment

    @Before
    fun setUp() {
        // A fresh backend and cleared ad switches for each test keep a switch left set by one test
        // from reaching the next ad of another.
        TestKit.backend()
        AdSdk.reset()
        // Pages come back normally unless a test asks for null ones; the first test sets this to 1
        // and expects startHome to use it up.
        KsAdSDK.nextNullPages = 0
    }

    @After
    fun tearDown() = TestKit.settle()

    /** 打开主页面（首页 Tab），推进主线程时钟直到快手内容页出现（配置请求、SDK 就绪等待、重试） */
    private fun startHome(): KsContentFragment {
        // setup() runs create, start and resume, so the tab fragments are attached when the next
        // line looks them up.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails the test unless exactly one HomeFragment is attached.
        home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        var page: KsContentFragment? = null
        // Each pass idles the looper by 100 so queued config requests, SDK readiness waits and
        // retries get to run, then checks for a page with a view.
        TestKit.waitFor(10000) {
            TestKit.idle(100)
            // The as? cast gives null while the container is empty or holds some other fragment,
            // so the loop keeps waiting.
            page = home.childFragmentManager.findFragmentById(R.id.fl_container) as? KsContentFragment
            page?.view != null
        }
        return page!!
    }

    /** 在内容页上向上滑 times 次 */
    private fun swipe(page: KsContentFragment, times: Int = 1) = repeat(times) {
        // requireView throws if the page has lost its view between swipes.
        val v = page.requireView()
        // Down at y=900 and up at y=100, 10 ms later, make an upward swipe of 800 px in one
        // gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 900f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100f, 100f, 0))
        // Idling after each swipe lets the handlers posted by that swipe finish before the next
        // gesture starts.
        TestKit.idle()
    }

    /**
     * The cast expects the page's root view to be the TextView that shows the current item's
     * title.
     */
    private fun shownText(page: KsContentFragment) = (page.requireView() as TextView).text.toString()

    private fun retainDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<RetainJumpDialog>()

    /**
     * Only records for this trigger point whose behaviour is "show" count, so load or other
     * records for the same trigger do not.
     */
    private fun shortVideoInters() = AdRoutes.adRecords.count {
        it["triggerPoint"].asString == AdTrigger.SHORT_VIDEO_INTERS.value && it["adBehavior"].asString == "show"
    }

    @Test
    fun feedLoadsAfterANullPageThenSwipesAndBannerShows() {
        // One null page is queued before the real one, so startHome has to retry to get a view.
        KsAdSDK.nextNullPages = 1
        val page = startHome()
        // Zero here shows that startHome's retries used up the queued null page.
        assertEquals(0, KsAdSDK.nextNullPages)
        assertEquals("快手短视频 #1", shownText(page))
        swipe(page)
        // The title number rises by one per swipe: #1 after loading, #2 after one swipe.
        assertEquals("快手短视频 #2", shownText(page))
        // SDK 初始化后顶部 Banner 展示
        assertEquals(1, home.binding.bannerAdView.childCount)
    }

    @Test
    fun thirtySwipesShowRetainJumpOnceADayAndNotWhenJumpIsOff() {
        // The self jump is switched on so the retain dialog is allowed to appear.
        AppDataManager.setCommonJumpConfigData(CommonJumpConfigData(selfEnabled = true))
        val page = startHome()
        // Twenty-nine swipes stay under the threshold, and the thirtieth swipe on the next lines
        // raises the dialog.
        swipe(page, 29)
        assertEquals(0, retainDialogs().size)
        swipe(page)
        val dialog = retainDialogs().single()
        assertTrue(dialog.isShowing)
        // Dismisses the dialog through its "later" button, as a user would.
        dialog.findViewById<View>(R.id.tvLater)!!.performClick()

        // 同一天不再弹出
        swipe(page, 31)
        // ShadowDialog still lists dismissed dialogs, so a count of 1 after 31 more swipes means
        // no new dialog was shown.
        assertEquals(1, retainDialogs().size)

        // 换一天但通用跳转关闭：不弹出
        SpUtil.putString(App.instance, "KEY_RETAIN_JUMP_DATE_1", "")
        // The stored date is already cleared, so turning the jump off is the only thing keeping
        // the dialog away.
        AppDataManager.setCommonJumpConfigData(CommonJumpConfigData(selfEnabled = false))
        swipe(page, 31)
        assertEquals(1, retainDialogs().size)
    }

    @Test
    fun videoPauseShowsInterstitialOnlyWhileHomeTabIsVisible() {
        val page = startHome()
        // 切到影视 Tab，首页隐藏：暂停不出插屏
        activity.binding.tabFilm.performClick()
        // This swipe happens while the home fragment is hidden behind the film tab and must not
        // produce an interstitial.
        swipe(page)
        activity.binding.tabHome.performClick()
        swipe(page)
        // Waits for the record from the swipe made after returning to the home tab.
        TestKit.waitFor { shortVideoInters() >= 1 }
        // The sleep and idle give any second record time to arrive, so the exact count below also
        // catches one from the hidden swipe.
        Thread.sleep(200)
        TestKit.idle()
        assertEquals(1, shortVideoInters())
    }
}
