/*
 * Exercises VideoPlayDetailsActivity under Robolectric: playback that waits for a paid rewarded
 * ad, the recommendation list, the treasure float, line switching, and the urge and
 * download-acceleration dialogs. open builds the page with the extras film search passes for the
 * first FilmCatalogue entry. It records the controller so tearDown can pause, stop and destroy
 * every page, and waits for recommendations to arrive. Ad outcomes are set through AdSdk switches
 * that the next ad uses up. AdSdk clears nextRewardInvalid when that ad starts and then posts
 * show, reward and close, so waitUnpaidAdClosed polls the flag and idles until the close has run.
 */
package com.quatetia.seeplusearn.play

import adsdk.AdSdk
import android.content.Intent
import android.view.View
import androidx.media3.common.Player
import backend.FilmCatalogue
import backend.PlayRoutes
import backend.User
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.TestKit
import com.quatetia.seeplusearn.ui.activity.video.VideoPlayDetailsActivity
import com.quatetia.seeplusearn.ui.activity.video.VideoSelectActivity
import com.quatetia.seeplusearn.ui.dialog.DownloadReminderDialog
import com.quatetia.seeplusearn.ui.dialog.NetworkSpeedDialog
import com.quatetia.seeplusearn.view.treasure.TreasureFloatManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoPlayDetailsActivityTest {
    /**
     * The logged-in backend user, whose coin balance the treasure test reads directly.
     */
    private lateinit var user: User
    /**
     * The address the player should load: the backend's base URL plus the first entry's play path.
     */
    private lateinit var playUrl: String
    /**
     * The getter reads the first catalogue entry each time, so it is the same film whose playUrl
     * is built in setUp.
     */
    private val film get() = FilmCatalogue.entries.first()
    /**
     * Every page that open builds, so tearDown can take each one through pause, stop and destroy.
     */
    private val controllers = mutableListOf<ActivityController<VideoPlayDetailsActivity>>()

    @Before
    fun setUp() {
        playUrl = TestKit.backend().baseUrl + FilmCatalogue.entries.first().playUrl
        AdSdk.reset()
        user = TestKit.login()
    }

    @After
    fun tearDown() {
        // Pausing and stopping before destroying walks each page through the normal lifecycle
        // order, so players and ads are released before settle runs.
        controllers.forEach { it.pause().stop().destroy() }
        TestKit.settle()
    }

    /** Opens the page as film search does and waits for the backend's answer. */
    private fun open(): VideoPlayDetailsActivity {
        // The same extras film search passes, built from the first catalogue entry.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayDetailsActivity::class.java)
            .putExtra("detail_link", film.detailLink).putExtra("sourceTitle", film.name)
            .putExtra("id", "1").putExtra("videoSource", "源").putExtra("sourceIndex", "0")
        val controller = Robolectric.buildActivity(VideoPlayDetailsActivity::class.java, intent).setup()
        controllers += controller
        val activity = controller.get()
        // Waits for the backend's answer, which fills the recommendation list.
        TestKit.waitFor { activity.binding.recyclerView.adapter!!.itemCount > 0 }
        return activity
    }

    /**
     * Null when there is no player yet or nothing is loaded, which tests use as "not playing".
     */
    private fun playingUrl(a: VideoPlayDetailsActivity) =
        a.playManage!!.getPlayer()?.currentMediaItem?.localConfiguration?.uri?.toString()

    /** Waits until the ad switched by AdSdk.nextRewardInvalid has run to its close. */
    private fun waitUnpaidAdClosed() {
        TestKit.waitFor { !AdSdk.nextRewardInvalid }
        TestKit.idle()
    }

    @Test
    fun playsOnlyAfterPaidAd_andListsRecommendations() {
        val page = open()
        // The URL appears only after the paid ad has finished.
        TestKit.waitFor { playingUrl(page) != null }
        assertEquals(playUrl, playingUrl(page))
        val player = page.playManage!!.getPlayer()!!
        // The page's view is bound to the same player instance that playManage holds.
        assertSame(player, page.binding.videoView.player)
        // 后端给出播放地址的视频：播放器无错误，进入 READY
        TestKit.waitFor { player.playerError != null || player.playbackState == Player.STATE_READY }
        assertNull(player.playerError)
        // The ad task has finished once playback has started.
        assertFalse(page.isPlayAdTaskRunning)

        val list = page.binding.recyclerView
        val others = FilmCatalogue.entries.drop(1)
        // The list shows the other catalogue entries, capped at six; for example, 9 entries leave
        // 8 others and the list shows 6.
        assertEquals(minOf(6, others.size), list.adapter!!.itemCount)
        // Measuring and laying out the root makes the RecyclerView create view holders, without
        // which position 0 would have no holder.
        page.binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        page.binding.root.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(others[0].name, row.findViewById<android.widget.TextView>(R.id.name).text.toString())
        row.performClick()
        // Clicking a recommendation opens VideoSelectActivity with that film's name.
        val next = shadowOf(page).nextStartedActivity
        assertEquals(VideoSelectActivity::class.java.name, next.component!!.className)
        assertEquals(others[0].name, next.getStringExtra("name"))

        // The next page's gate ad pays no reward.
        AdSdk.nextRewardInvalid = true
        val unpaid = open()
        waitUnpaidAdClosed()
        // The ad task stays running, so no player is created and the view has none attached.
        assertTrue(unpaid.isPlayAdTaskRunning)
        assertNull(unpaid.playManage!!.getPlayer())
        assertNull(unpaid.binding.videoView.player)
    }

    @Test
    fun treasureClaimAfterPaidAd_loadErrorRestoresFloatWithoutClaim() {
        val page = open()
        TestKit.waitFor { playingUrl(page) != null }
        val float = page.binding.ivTreasure

        float.performClick()
        // Clicking the float opens the treasure dialog.
        assertTrue(TreasureFloatManager.isTreasureDialogOpen())
        TestKit.latestDialog()!!.findViewById<View>(R.id.btn_claim).performClick()
        // The dialog closes as soon as claim is clicked, before the ad and the credit finish.
        assertFalse(TreasureFloatManager.isTreasureDialogOpen())
        // Coins reach one treasure's worth once the backend has credited the claim.
        TestKit.waitFor { user.coins == PlayRoutes.TREASURE_COINS }
        assertEquals(View.VISIBLE, float.visibility)

        // The claim's ad load fails.
        AdSdk.failNextLoad = true
        float.performClick()
        TestKit.latestDialog()!!.findViewById<View>(R.id.btn_claim).performClick()
        // The float hides at once on claim and comes back after the failure.
        assertEquals(View.GONE, float.visibility)
        TestKit.waitFor { float.visibility == View.VISIBLE }
        TestKit.idle()
        // The failed load pays nothing, so the balance still equals one treasure.
        assertEquals(PlayRoutes.TREASURE_COINS, user.coins)

        // 打开又关闭另一个播放页，回到本页后宝箱照样领取
        val first = controllers.single()
        first.pause().stop()
        open()
        // removeAt(1) drops the second page from the list before destroying it, so tearDown does
        // not destroy it a second time.
        controllers.removeAt(1).pause().stop().destroy()
        // restart and resume bring the first page back to the foreground.
        first.restart().resume()
        float.performClick()
        TestKit.latestDialog()!!.findViewById<View>(R.id.btn_claim).performClick()
        // A claim after returning still pays, bringing the balance to twice the treasure amount.
        TestKit.waitFor { user.coins == 2 * PlayRoutes.TREASURE_COINS }
    }

    @Test
    fun eachLineCallbackReplaysAfterItsAd() {
        val page = open()
        TestKit.waitFor { playingUrl(page) != null }
        val player = page.playManage!!.getPlayer()!!

        // Clearing the media items means the playing URL can only reappear if the line switch
        // reloads the video.
        player.clearMediaItems()
        page.binding.btnLine.performClick()
        val special = TestKit.latestDialog() as NetworkSpeedDialog
        special.binding.btnSpecialLine.performClick()
        // The dialog closes once the switch has gone through.
        TestKit.waitFor { !special.isShowing }
        assertEquals("已切换特殊线路", ShadowToast.getTextOfLatestToast())
        // The video is reloaded from the same play URL.
        assertEquals(playUrl, playingUrl(page))

        player.clearMediaItems()
        page.binding.btnLine.performClick()
        val vip = TestKit.latestDialog() as NetworkSpeedDialog
        AdSdk.nextRewardInvalid = true
        // With the reward invalid, the VIP switch must not happen.
        vip.binding.btnVipLine.performClick()
        waitUnpaidAdClosed()
        // The dialog stays open and nothing is loaded, so the user can try again.
        assertTrue(vip.isShowing)
        assertNull(playingUrl(page))
        // A second click, with a paid ad this time, completes the VIP switch.
        vip.binding.btnVipLine.performClick()
        TestKit.waitFor { !vip.isShowing }
        assertEquals("已切换VIP线路", ShadowToast.getTextOfLatestToast())
        assertEquals(playUrl, playingUrl(page))
    }

    @Test
    fun urgeToasts_downloadCountsOnlyPaidAdsAndClosesAtThree() {
        val page = open()
        TestKit.waitFor { playingUrl(page) != null }
        page.binding.btnUrge.performClick()
        // Waits for the toast that confirms the urge request.
        TestKit.waitFor { ShadowToast.getTextOfLatestToast() == "催更完成" }

        page.binding.btnDownload.performClick()
        val dialog = TestKit.latestDialog() as DownloadReminderDialog
        val content = dialog.binding.tvContent
        // The first acceleration ad pays no reward.
        AdSdk.nextRewardInvalid = true
        dialog.binding.btnAccelerate.performClick()
        waitUnpaidAdClosed()
        assertTrue(dialog.isShowing)
        // An unpaid ad leaves the counter at 0/3 and the dialog open.
        assertTrue(content.text.endsWith("0/3)"))

        dialog.binding.btnAccelerate.performClick()
        TestKit.waitFor { !dialog.isShowing }
        // After the paid click, the counter reads 3/3 and the dialog has closed.
        assertTrue(content.text.endsWith("3/3)"))
        assertEquals("已解锁高速下载，下载速度已提升", ShadowToast.getTextOfLatestToast())
    }
}
