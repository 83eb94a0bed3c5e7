/*
 * Hosts a short-video feed from the KsContentPage SDK in fl_container, a top banner ad, and a
 * swipe counter that opens a retain dialog. initData requests the config, and each config result
 * ensures the SDK is initialized and calls loadKuaishouVideoFeed, whose guard lets only one load
 * run per view. A true ksInitResult separately triggers loadBannerAd, which loads once because of
 * bannerAdLoaded. Feed callbacks route pauses to showIntersAdWhenPause and page changes to
 * onVideoPageChanged, which counts swipes and resets the count only when showRetainJumpDialog
 * really shows. onDestroyView destroys the stored page and clears the per-view flags.
 */
package com.quatetia.seeplusearn.ui.fragment

import android.app.Application
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.ad.AdTrigger
import com.quatetia.seeplusearn.ad.ks.KsVideoHolder
import com.quatetia.seeplusearn.ad.adaction.BannerAdStateDelegate
import com.quatetia.seeplusearn.ad.adaction.IntersAdStateDelegate
import com.quatetia.seeplusearn.common.base.BaseFragment
import com.quatetia.seeplusearn.common.base.LoadingState
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.databinding.FragmentHomeBinding
import com.quatetia.seeplusearn.ui.dialog.RetainJumpDialog
import com.quatetia.seeplusearn.view.treasure.TreasureFloatManager
import com.quatetia.seeplusearn.viewmodel.DramaViewModel
import com.quatetia.seeplusearn.viewmodel.KsSdkInitViewModel
import com.kwad.sdk.api.KsContentPage
import adsdk.AdCallback

class HomeFragment : BaseFragment<FragmentHomeBinding, DramaViewModel>() {

    companion object {
        fun newInstance() = HomeFragment()

        /** 滑动满 30 次后弹出挽留跳转弹窗（次数可调） */
        private const val SWIPE_COUNT_TO_SHOW_RETAIN = 30
    }

    private val TAG = "HomeFragment"
    private val ksSdkInitViewModel: KsSdkInitViewModel by lazy {
        App.ksSdkInitViewModel
    }

    /** 快手推荐 Feed 的 ContentPage 对象（需在 onDestroyView 时 destroy()） */
    private var kuaishouContentPage: KsContentPage? = null
    /**
     * Set before the load starts and cleared in onResult. Together with the content page check, it
     * keeps a second load from starting while one is pending.
     */
    private var kuaishouVideoLoading = false
    /** 顶部横幅广告是否已加载过，避免重复 show */
    private var bannerAdLoaded = false
    /** 是否已完成第一次进入（第一个刷出来的视频/第一页） */
    private var firstPageEntered = false
    /** 当前页 item id，用于保证翻到第二页时才算一次“切页” */
    private var lastPageId: String? = null
    /** 短视频滑动切页计数，达到阈值后弹出挽留跳转弹窗 */
    private var swipeCount = 0

    override fun getViewBinding(): FragmentHomeBinding {
        return FragmentHomeBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass() = DramaViewModel::class.java

    override fun initClick() {
        super.initClick()
    }

    override fun initData() {
        super.initData()
        ksSdkInitViewModel.loadKuaishouConfig()
        // Runs on every config emission for this view. Repeat emissions reach
        // loadKuaishouVideoFeed, whose guard makes them no-ops once a page exists or is loading.
        ksSdkInitViewModel.kuaishouConfigResult.observe(viewLifecycleOwner) { ksConfigItem ->

            KsVideoHolder.ensureInit(requireContext().applicationContext as Application)
            loadKuaishouVideoFeed()
        }

    }

    override fun initObserver() {
        super.initObserver()
        // A false init result does nothing, so the banner is only requested after the SDK reports
        // success.
        ksSdkInitViewModel.ksInitResult.observe(viewLifecycleOwner) {
            LogUtil.d(TAG, "ksInitResult>>> $it")
            if (it) {
                loadBannerAd()
            }
        }
        // Loading shows the dialog, and both Success and Error dismiss it. The error text itself
        // arrives through errorState.
        viewModel.loadingState.observe(viewLifecycleOwner) {
            when (it) {
                is LoadingState.Loading -> showLoadingDialog()
                is LoadingState.Success -> dismissLoadingDialog()
                is LoadingState.Error -> dismissLoadingDialog()
            }
        }
        viewModel.errorState.observe(viewLifecycleOwner) {
            ToastUtil.showMessage(it)
        }
    }

    /**
     * 加载顶部 Banner 广告（仅加载一次），展示在 bannerAdView。
     */
    private fun loadBannerAd() {
        // The flag is set before the request, so a banner that fails to show is not retried until
        // onDestroyView clears it.
        if (bannerAdLoaded) return
        bannerAdLoaded = true
        AdShowManager.showBannerAd(
            requireActivity(),
            binding.bannerAdView,
            object : BannerAdStateDelegate(App.adsViewModel, AdTrigger.HOME_BANNER.value) {
                override fun onAdClick(adEcpmInfo: AdCallback, transId: String) {
                    super.onAdClick(adEcpmInfo, transId)
                    App.adsViewModel.behaviorAdd(
                        BehaviorTrigger.HOME_BANNER_CLICK.value,
                        "other",
                        "click",
                        BehaviorTrigger.HOME_BANNER_CLICK.desc,
                        "ad",
                        BehaviorTrigger.HOME_BANNER_CLICK.desc,
                        "点击",
                        "",
                        ""
                    )
                }

                override fun onAdClose(adEcpmInfo: AdCallback, transId: String) {
                    super.onAdClose(adEcpmInfo, transId)
                    App.adsViewModel.behaviorAdd(
                        BehaviorTrigger.HOME_BANNER_CLOSE.value,
                        "other",
                        "close",
                        BehaviorTrigger.HOME_BANNER_CLOSE.desc,
                        "ad",
                        BehaviorTrigger.HOME_BANNER_CLOSE.desc,
                        "关闭",
                        "",
                        ""
                    )
                }

                override fun onAdShow(adEcpmInfo: AdCallback, transId: String) {
                    super.onAdShow(adEcpmInfo, transId)
                    App.adsViewModel.behaviorAdd(
                        BehaviorTrigger.HOME_BANNER_SHOW.value,
                        "other",
                        "show",
                        BehaviorTrigger.HOME_BANNER_SHOW.desc,
                        "ad",
                        BehaviorTrigger.HOME_BANNER_SHOW.desc,
                        "曝光",
                        "",
                        ""
                    )
                }
            },
            isVip = App.isVip()
        )
    }

    /**
     * 加载快手推荐 Feed
     */
    private fun loadKuaishouVideoFeed() {
        if (kuaishouContentPage != null || kuaishouVideoLoading) {
            LogUtil.d(TAG, "快手短视频已初始化或加载中，跳过")
            return
        }
        kuaishouVideoLoading = true
        LogUtil.d(TAG, "加载快手短视频 Feed 流（loadContentPage）")
        KsVideoHolder.ensureInit(requireContext().applicationContext as Application)
        // onResult stores the returned page so onDestroyView can destroy it, and clears the
        // loading flag. A later call can load again only if that stored page is null.
        KsVideoHolder.loadVideoFeedWithRetry(
            host = this,
            containerId = R.id.fl_container,
            onVideoPaused = { showIntersAdWhenPause() },
            onPageChanged = { item -> onVideoPageChanged(item) },
            onResult = { page ->
                kuaishouContentPage = page
                kuaishouVideoLoading = false
            }
        )
    }

    /**
     * 短视频正在播放时，每滑一次（新页出现）计数 +1；达到 [SWIPE_COUNT_TO_SHOW_RETAIN] 次后弹出挽留跳转弹窗，同一天只弹一次。
     * 第一次刷出来的视频不计入；真正“翻到第二页”才算一次滑动。
     */
    private fun onVideoPageChanged(item: KsContentPage.ContentItem?) {
        // Repeated callbacks for the same item id are ignored, but items with a null id are never
        // deduplicated. Example: ids A, A, B make two passes, with the second A dropped.
        val pageId = item?.id
        if (pageId != null && pageId == lastPageId) return
        if (pageId != null) lastPageId = pageId

        // The first distinct page only marks entry, so it never adds to swipeCount.
        if (!firstPageEntered) {
            firstPageEntered = true
            return
        }
        // Each gate below returns before the increment. Swipes made while jumps are disabled,
        // after today's dialog, or while the fragment is hidden are not counted.
        val ctx = context ?: return
        if (!AppDataManager.isCommonJumpEnabled()) return
        if (RetainJumpDialog.hasShownToday(ctx, RetainJumpDialog.TYPE_VIDEO)) return
        if (!isAdded || isHidden) return
        swipeCount++
        LogUtil.d(TAG, "短视频滑动计数=$swipeCount")
        // Example: the 30th counted swipe tries the dialog. If it returns false, say because a
        // treasure dialog is open, the count stays at 30 and the 31st swipe tries again.
        if (swipeCount >= SWIPE_COUNT_TO_SHOW_RETAIN) {
            if (showRetainJumpDialog()) swipeCount = 0
        }
    }

    /**
     * 短视频页暂停（切页/退后台）时展示插屏广告。
     * 注意：宝箱弹窗打开时跳过插屏。
     */
    private fun showIntersAdWhenPause() {
        // A pause while the fragment is hidden or off screen shows no interstitial.
        if (!isAdded || isHidden || !isVisible) return
        if (TreasureFloatManager.isTreasureDialogOpen()) return
        AdShowManager.showIntersAd(
            requireActivity(),
            object : IntersAdStateDelegate(App.adsViewModel, AdTrigger.SHORT_VIDEO_INTERS.value) {},
            isVip = App.isVip()
        )
    }

    /**
     * 短视频滑动挽留弹窗：达到累计次数后弹出。
     * @return 是否实际弹出了弹窗（仅此时应清零 swipeCount，否则继续累计）
     */
    private fun showRetainJumpDialog(): Boolean {
        // Conditions are checked again here, together with activity state, because the dialog
        // needs a live activity. Any false return leaves swipeCount untouched.
        if (!isAdded || isHidden) return false
        val activity = activity ?: return false
        if (activity.isFinishing || activity.isDestroyed) return false
        if (!AppDataManager.isCommonJumpEnabled()) return false
        if (TreasureFloatManager.isTreasureDialogOpen()) return false
        LogUtil.d(TAG, "短视频滑动满 $SWIPE_COUNT_TO_SHOW_RETAIN 次，弹出挽留跳转弹窗")
        RetainJumpDialog(activity, RetainJumpDialog.TYPE_VIDEO).show()
        return true
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Destroys the stored page, which is null if the feed never returned one. swipeCount is
        // not reset here, so it carries over to a recreated view.
        KsVideoHolder.destroy(kuaishouContentPage)
        kuaishouContentPage = null
        // Clearing these lets a recreated view load its banner again and treat its first feed page
        // as a fresh entry.
        bannerAdLoaded = false
        firstPageEntered = false
        lastPageId = null
    }

}
