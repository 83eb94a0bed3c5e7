package com.quatetia.seeplusearn.film

import adsdk.AdSdk
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import backend.AdRoutes
import backend.FilmRoutes
import backend.User
import com.quatetia.seeplusearn.TestKit
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpAppItemData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigsData
import com.quatetia.seeplusearn.ui.activity.MainActivity
import com.quatetia.seeplusearn.ui.activity.video.VideoPlayDetailsActivity
import com.quatetia.seeplusearn.ui.activity.video.VideoSelectActivity
import com.quatetia.seeplusearn.ui.adapter.video.HomeSelectAdapter
import com.quatetia.seeplusearn.ui.adapter.video.HomeSelectLabelAdapter
import com.quatetia.seeplusearn.ui.dialog.CoinDoubleDialog
import com.quatetia.seeplusearn.ui.dialog.QiuFanDialog
import com.quatetia.seeplusearn.ui.dialog.SearchNoResultDialog
import com.quatetia.seeplusearn.ui.dialog.SourceUnlockDialog
import com.quatetia.seeplusearn.ui.dialog.UnlockSearchDialog
import com.quatetia.seeplusearn.ui.fragment.BannerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoSelectActivityTest {
    private lateinit var user: User

    @Before
    fun setUp() {
        TestKit.backend()
        AdSdk.reset()
        user = TestKit.login()
    }

    @After
    fun tearDown() = TestKit.settle()

    /** Opens the screen for home id 1 and waits for its source list. */
    private fun open(): VideoSelectActivity {
        // With home id "1" the screen loads sources, while id "99" in another test has none. A
        // missing extra is not used here.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoSelectActivity::class.java).putExtra("id", "1")
        val a = Robolectric.buildActivity(VideoSelectActivity::class.java, intent).setup().get()
        TestKit.waitFor { sources(a).isNotEmpty() }
        return a
    }

    private fun sources(a: VideoSelectActivity) = (a.binding.labelRecyclerView.adapter as HomeSelectLabelAdapter).list

    private fun names(a: VideoSelectActivity) = (a.binding.recyclerView.adapter as HomeSelectAdapter).list.map { it.name }

    /**
     * This uses the search button; the keyboard's search action is tested separately through
     * onEditorAction.
     */
    private fun search(a: VideoSelectActivity, text: String) {
        a.binding.searchEt.setText(text)
        a.binding.search.performClick()
    }

    /**
     * last() picks the newest dialog of that type, because earlier ones stay in the shown list. It
     * throws if none was shown.
     */
    private inline fun <reified T> dialog(): T = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()

    /**
     * idle(50) lets pending layout run so the row's view holder exists; !! fails if the row is not
     * bound.
     */
    private fun clickRow(rv: RecyclerView, position: Int) {
        TestKit.idle(50)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Only "reward" rows count, so the show and close rows of the same ad do not inflate the
     * number.
     */
    private fun paidAds(trigger: String) =
        AdRoutes.adRecords.count { it.get("triggerPoint").asString == trigger && it.get("adBehavior").asString == "reward" }

    @Test
    fun searchListsMatches_secondSearchRuns_shortKeywordRefused_resultOpensPlayPage() {
        val a = open()
        search(a, "斗罗")
        // A two-character keyword is expected to return both matches in this order.
        TestKit.waitFor { names(a) == listOf("斗罗大陆", "斗罗大陆2绝世唐门") }

        a.binding.searchEt.setText("凡人")
        a.binding.searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestKit.waitFor { names(a) == listOf("凡人修仙传") }
        assertFalse(a.loadingDialog.isShowing)

        // A single character is refused with a toast before any request is sent, so the earlier
        // results stay.
        search(a, "凡")
        assertEquals("请输入至少两个关键字", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("凡人修仙传"), names(a))

        clickRow(a.binding.recyclerView, 0)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(VideoPlayDetailsActivity::class.java.name, next.component!!.className)
        // The result row is expected to pass its detail path on to the play page.
        assertEquals("/vod/detail/1003.html", next.getStringExtra("detail_link"))
    }

    @Test
    fun homeWithoutSources_presetNameAndSearchesEndWithoutCrash() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoSelectActivity::class.java)
            .putExtra("id", "99").putExtra("name", "斗罗")
        val a = Robolectric.buildActivity(VideoSelectActivity::class.java, intent).setup().get()
        // With no sources the answer still arrives, and the loading dialog must be gone.
        TestKit.waitFor { a.viewModel.sourceSiteResult.value != null }
        assertFalse(a.loadingDialog.isShowing)

        a.binding.search.performClick()
        assertEquals("该影视源暂不支持搜索，换一个源试试", ShadowToast.getTextOfLatestToast())
        // The toast is reset between the two paths, so the second assertion proves the keyboard
        // action showed its own toast.
        ShadowToast.reset()
        a.binding.searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("该影视源暂不支持搜索，换一个源试试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun code520_unlockAdShowsResults_thenDoubleAdCreditsDoubledCoins() {
        // With zero free searches the backend takes the locked-search path. The results are
        // expected to stay empty until the unlock ad is watched.
        FilmRoutes.freeSearchesPerDay = 0
        val a = open()
        search(a, "斗罗")
        TestKit.waitFor { ShadowDialog.getShownDialogs().any { it is UnlockSearchDialog && it.isShowing } }
        assertTrue(names(a).isEmpty())

        dialog<UnlockSearchDialog>().binding.watch.performClick()
        TestKit.waitFor { ShadowDialog.getShownDialogs().any { it is CoinDoubleDialog && it.isShowing } }
        assertEquals(2, names(a).size)
        // The unlock ad is expected to pay SEARCH_REWARD_COINS and then offer doubling. The second
        // ad raises the balance to SEARCH_DOUBLED_COINS.
        assertEquals(FilmRoutes.SEARCH_REWARD_COINS, user.coins)

        dialog<CoinDoubleDialog>().binding.tvCoinDoubleAction.performClick()
        TestKit.waitFor { ShadowToast.getTextOfLatestToast() == "金币翻倍成功" }
        assertEquals(FilmRoutes.SEARCH_DOUBLED_COINS, user.coins)
        assertFalse(a.loadingDialog.isShowing)
    }

    @Test
    fun noResultDialog_twoAdPhases_thenThirdOpensSourceList() {
        val a = open()
        search(a, "没有这部片")
        TestKit.waitFor { ShadowDialog.getShownDialogs().any { it is SearchNoResultDialog } }
        val d = dialog<SearchNoResultDialog>()
        // Each of the first two taps hides the dialog while an ad plays, and the dialog comes back
        // within 3 seconds of looper time. After two rounds the button is expected to switch to
        // opening the source list.
        repeat(2) {
            d.binding.watchNow.performClick()
            TestKit.idle()
            assertFalse(d.isShowing)
            TestKit.idle(3000)
            assertTrue(d.isShowing)
        }
        assertEquals("去切换", d.binding.watchNow.text.toString())
        assertEquals(View.GONE, a.binding.labelRecyclerView.visibility)
        d.binding.watchNow.performClick()
        assertFalse(d.isShowing)
        assertEquals(View.VISIBLE, a.binding.labelRecyclerView.visibility)
    }

    @Test
    fun lockedSource_unlockAllNeedsThreePaidAds() {
        val a = open()
        a.binding.changeSource.performClick()
        // indexOfFirst returns -1 when no source is locked; clickRow would then fail.
        val locked = sources(a).indexOfFirst { it.locked }

        AdSdk.nextRewardInvalid = true
        clickRow(a.binding.labelRecyclerView, locked)
        dialog<SourceUnlockDialog>().binding.unlockAll.performClick()
        // The flag going back to false shows the SDK has used up the invalid reward. The source
        // must stay locked after that.
        TestKit.waitFor { !AdSdk.nextRewardInvalid }
        TestKit.idle()
        assertTrue(sources(a)[locked].locked)

        clickRow(a.binding.labelRecyclerView, locked)
        dialog<SourceUnlockDialog>().binding.unlockAll.performClick()
        // The second attempt is expected to unlock every source and to record three paid ads under
        // sourceUnlockRewarded.
        TestKit.waitFor { sources(a).none { it.locked } }
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast())
        TestKit.waitFor { paidAds("sourceUnlockRewarded") == 3 }
    }

    @Test
    fun qiuFan_onlyAPaidAdReachesBackend() {
        val a = open()
        // Only the first submission gets the invalid reward, so exactly one request, the second
        // one, is expected to be stored for this user.
        AdSdk.nextRewardInvalid = true
        repeat(2) {
            a.binding.qiufan.performClick()
            val d = dialog<QiuFanDialog>()
            d.binding.qiuFanEt.setText("海贼王")
            d.binding.submit.performClick()
            assertFalse(d.isShowing)
            TestKit.idle()
        }
        TestKit.waitFor { ShadowToast.getTextOfLatestToast() == "求番成功，我们尽快为您找到此资源" }
        assertEquals(listOf(user.id to "海贼王"), FilmRoutes.fanRequests)
    }

    @Test
    fun bottomAppWithoutPackage_opensItsDownloadLink() {
        val url = "https://dl.test/anime.apk"
        // The item has a download URL but no package, so tapping it is expected to open that URL.
        AppDataManager.setCommonJumpConfigData(
            CommonJumpConfigData(true, CommonJumpConfigsData(anime = listOf(CommonJumpAppItemData(downloadUrl = url))))
        )
        val a = open()
        assertEquals(View.VISIBLE, a.binding.jumpAppLayout.visibility)
        clickRow(a.binding.bottomRecyclerView, 0)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(url, next.dataString)
    }

    @Test
    fun carouselTap_opensSearchScreenAfterItsAd() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.tabFilm.performClick()
        TestKit.waitFor { main.supportFragmentManager.fragments.any { it is BannerFragment } }
        val banner = main.supportFragmentManager.fragments.filterIsInstance<BannerFragment>().first()
        banner.binding.rootView.performClick()
        // The tap first plays an ad, so no activity has started yet. After the looper idles, the
        // search screen is expected to open with the carousel item's name and id, and one paid
        // coverToSearch ad is recorded.
        assertEquals(null, shadowOf(main).peekNextStartedActivity())
        TestKit.idle()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(VideoSelectActivity::class.java.name, next.component!!.className)
        assertEquals("斗罗大陆", next.getStringExtra("name"))
        assertEquals("1", next.getStringExtra("id"))
        TestKit.waitFor { paidAds("coverToSearch") == 1 }
    }
}
