/*
 * Plays one title from its detail_link. initData shows the loading dialog and asks
 * VideoPlayViewModel for the play detail. playDetailResult then fills the three-column
 * recommendation grid, stores playUrl and starts the play ad through PlayRewardAdDelegate.
 * isPlayAdTaskRunning, playUrl and playManage are shared by that delegate, replay and the line
 * dialog. The floating treasure is bound in onResume and unbound in onDestroy; its ad may end in a
 * claim whose result is toasted and reported.
 */
package com.quatetia.seeplusearn.ui.activity.video

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.common.base.BaseActivity
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.common.utils.mainHandler
import com.quatetia.seeplusearn.data.model.remote.video.RecommentListData
import com.quatetia.seeplusearn.databinding.ActivityVideoPlayDetailsBinding
import com.quatetia.seeplusearn.ui.adapter.video.VideoRecommendAdapter
import com.quatetia.seeplusearn.ui.dialog.DownloadReminderDialog
import com.quatetia.seeplusearn.ui.dialog.NetworkSpeedDialog
import com.quatetia.seeplusearn.view.treasure.TreasureFloatManager
import com.quatetia.seeplusearn.viewmodel.video.VideoPlayViewModel
import kotlin.jvm.internal.Ref

/**
 * 播放详情页：按详情链接获取播放地址与推荐列表，看完激励广告后开始播放；
 * 页面上有弹幕、催更、线路、下载和悬浮宝箱
 */
class VideoPlayDetailsActivity : BaseActivity<ActivityVideoPlayDetailsBinding, VideoPlayViewModel>() {

    companion object {
        // 激励广告触发点（AdTrigger 中没有播放页的常量）
        private const val AD_TRIGGER_PLAY = "videoPlayRewarded"
        private const val AD_TRIGGER_URGE = "urgeUpdateRewarded"
        private const val AD_TRIGGER_TREASURE = "treasureRewarded"

        /** 宝箱广告超时：超时仍未展示则恢复悬浮宝箱 */
        private const val TREASURE_AD_TIMEOUT_MS = 10_000L
    }

    /**
     * True from the start of the play ad until a rewarded close; PlayRewardAdDelegate clears it.
     * While it is true the video has not been unlocked.
     */
    var isPlayAdTaskRunning = false

    /**
     * Created in initData before any result can arrive, and released in onDestroy.
     */
    var playManage: VideoPlayManager? = null

    /**
     * Overwritten by every detail result; while it is null, showPlayRewardAd and replay do
     * nothing.
     */
    private var playUrl: String? = null

    private var recommendAdapter: VideoRecommendAdapter? = null

    override fun getViewBinding(): ActivityVideoPlayDetailsBinding =
        ActivityVideoPlayDetailsBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<VideoPlayViewModel> = VideoPlayViewModel::class.java

    override fun initData() {
        super.initData()
        binding.tvTitle.text = intent.getStringExtra("sourceTitle")
        playManage = VideoPlayManager(this)
        // Prepared once here and released in onDestroy.
        binding.danmakuView.prepare(DefaultDanmakuParser())

        recommendAdapter = VideoRecommendAdapter(this)
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.adapter = recommendAdapter
        // 点击推荐：去选片页搜索该片名
        recommendAdapter?.setOnItemClickListener(object : VideoRecommendAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, bean: RecommentListData?) {
                startActivity(Intent(this@VideoPlayDetailsActivity, VideoSelectActivity::class.java).apply {
                    // The search name extra is added only when both the bean and its title are
                    // non-null.
                    bean?.title?.let { putExtra("name", it) }
                })
            }
        })

        showLoadingDialog()
        // A missing detail_link extra is sent as an empty string rather than skipping the request.
        viewModel.loadPlayDetail(intent.getStringExtra("detail_link") ?: "")
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.playDetailResult.observe(this) {
            // Both this observer and errorState dismiss the loading dialog, so either outcome ends
            // it.
            dismissLoadingDialog()
            recommendAdapter?.setList(it?.recommendList)
            recommendAdapter?.notifyDataSetChanged()
            playUrl = it?.playUrl
            // Called for every result. With a null url it returns at once, so there is no ad and
            // no playback.
            showPlayRewardAd()
        }
        viewModel.treasureClaimResult.observe(this) {
            // A null claim result is dropped with no toast and no report.
            it ?: return@observe
            ToastUtil.showMessage("领取成功，获得${it.coins}金币")
            App.adsViewModel.behaviorAdd(
                BehaviorTrigger.SMALL_BOX_CLAIM.value,
                "other",
                "success",
                BehaviorTrigger.SMALL_BOX_CLAIM.desc,
                "dialog",
                BehaviorTrigger.SMALL_BOX_CLAIM.desc,
                "领取成功",
                "",
                ""
            )
        }
        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
    }

    override fun initClick() {
        super.initClick()
        binding.btnUrge.setOnClickListener {
            // The urge ad has no local follow-up; everything after it belongs to
            // SureRewardAdDelegate.
            AdShowManager.showRewardAd(
                this,
                SureRewardAdDelegate(App.adsViewModel, AD_TRIGGER_URGE, loadingDialog),
                App.isVip()
            )
        }
        binding.btnLine.setOnClickListener {
            val dialog = NetworkSpeedDialog(this)
            // Either line choice goes through replay, which shows the play ad again if playback is
            // still locked.
            dialog.onSpecialLine = { replay() }
            dialog.onVipLine = { replay() }
            dialog.show()
        }
        binding.btnDownload.setOnClickListener {
            DownloadReminderDialog(this).show()
        }
    }

    /**
     * 播放前的激励广告；奖励到账并关闭后由 PlayRewardAdDelegate 开始播放
     */
    private fun showPlayRewardAd() {
        val url = playUrl ?: return
        // Set before the ad is requested, so a line switch during the ad re-shows the ad instead
        // of starting playback.
        isPlayAdTaskRunning = true
        AdShowManager.showRewardAd(
            this,
            PlayRewardAdDelegate(this, url, App.adsViewModel, AD_TRIGGER_PLAY, loadingDialog),
            App.isVip()
        )
    }

    /**
     * 切换线路后重新播放；尚未解锁播放时先看播放激励广告
     */
    private fun replay() {
        val url = playUrl ?: return
        if (isPlayAdTaskRunning) {
            showPlayRewardAd()
            return
        }
        playManage?.initPlay(url)
        // Assigned after initPlay because the first call is what creates the player; later calls
        // return the same instance.
        binding.videoView.player = playManage?.getPlayer()
    }

    /**
     * 宝箱激励广告：超时前未展示则结束等待并恢复悬浮宝箱；奖励到账后用广告 ID 领取金币
     */
    private fun showTreasureRewardAd() {
        showLoadingDialog()
        // These Ref boxes are mutable holders passed to TreasureRewardAdDelegate, so a write on
        // either side is visible to the other.
        val adUniqueId = Ref.ObjectRef<String?>()
        val adResolved = Ref.BooleanRef()
        val rewardArrived = Ref.BooleanRef()
        val timeoutRunnable = Runnable {
            // The runnable acts only while adResolved is false and sets it itself, so a second run
            // does nothing.
            if (!adResolved.element) {
                adResolved.element = true
                dismissLoadingDialog()
                TreasureFloatManager.showFloat()
                ToastUtil.showMessage("广告加载超时，请重试")
            }
        }
        // After 10 000 ms the runnable restores the float. The delegate receives the same handler
        // and runnable.
        mainHandler.postDelayed(timeoutRunnable, TREASURE_AD_TIMEOUT_MS)
        // The claim callback ignores its first argument and passes only the id to treasureClaim.
        AdShowManager.showRewardAd(
            this,
            TreasureRewardAdDelegate(
                adUniqueId,
                adResolved,
                mainHandler,
                timeoutRunnable,
                this,
                null,
                rewardArrived,
                { _, id -> viewModel.treasureClaim(id) },
                null,
                App.adsViewModel,
                AD_TRIGGER_TREASURE
            ),
            App.isVip()
        )
    }

    /** 悬浮宝箱全局只有一个：每次回到本页重新绑定（另一个播放页会占用并在销毁时清掉它） */
    override fun onResume() {
        super.onResume()
        TreasureFloatManager.attach(binding.ivTreasure) { showTreasureRewardAd() }
    }

    override fun onDestroy() {
        TreasureFloatManager.detach(binding.ivTreasure)
        binding.danmakuView.release()
        playManage?.release()
        super.onDestroy()
    }
}
