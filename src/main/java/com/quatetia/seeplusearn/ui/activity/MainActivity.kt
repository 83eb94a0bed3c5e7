/*
 * Hosts the bottom-tab shell. Home and earn are fragments in fl_content that are added once and
 * then shown or hidden. The film tab is a horizontal scroll of BannerFragments, one per carousel
 * item from MainViewModel. initData clears stale banners, opens the home tab, requests carousels
 * and may show the appointment dialog, and carouselsResult then drives showCarousels. Back presses
 * go through a dispatcher callback that may show RetainAppDialog before finishing.
 */
package com.quatetia.seeplusearn.ui.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseActivity
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.video.CarouselsData
import com.quatetia.seeplusearn.databinding.ActivityMainBinding
import com.quatetia.seeplusearn.ui.dialog.AppointmentDialog
import com.quatetia.seeplusearn.ui.dialog.RetainAppDialog
import com.quatetia.seeplusearn.ui.fragment.BannerFragment
import com.quatetia.seeplusearn.ui.fragment.HomeFragment
import com.quatetia.seeplusearn.ui.fragment.WangZhuanFragment
import com.quatetia.seeplusearn.viewmodel.MainViewModel

/**
 * 主页面：底部 Tab 首页（短视频）/ 影视（轮播图）/ 赚钱。
 * Tab 切换只 show/hide，不 replace，Fragment 能收到 onHiddenChanged / onFragmentVisibilityChanged。
 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>() {

    companion object {
        /**
         * Tab indices; selectTab relies on them matching the order tabHome, tabFilm, tabEarn in
         * its selection list.
         */
        const val TAB_HOME = 0
        const val TAB_FILM = 1
        const val TAB_EARN = 2

        /**
         * Tags let selectTab find an already-added tab fragment, including after recreation,
         * instead of adding a second one.
         */
        private const val TAG_HOME = "tab_home"
        private const val TAG_EARN = "tab_earn"
    }

    override fun getViewBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun getViewModelClass() = MainViewModel::class.java

    override fun initData() {
        // 重建时轮播 Fragment 的容器 id 已不存在，先移除，数据回来后重新添加
        val oldBanners = supportFragmentManager.fragments.filterIsInstance<BannerFragment>()
        if (oldBanners.isNotEmpty()) {
            // commitNow makes the removal finish before selectTab's own commitNow runs and before
            // new banners are added.
            supportFragmentManager.beginTransaction().apply { oldBanners.forEach { remove(it) } }.commitNow()
        }
        selectTab(TAB_HOME)
        viewModel.loadCarousels()
        showAppointmentDialog()
    }

    override fun initObserver() {
        viewModel.carouselsResult.observe(this) { showCarousels(it) }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initClick() {
        binding.tabHome.setOnClickListener { selectTab(TAB_HOME) }
        binding.tabFilm.setOnClickListener { selectTab(TAB_FILM) }
        binding.tabEarn.setOnClickListener { selectTab(TAB_EARN) }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 通用跳转开启且今日未展示：弹出退出挽留弹窗，关闭或返回后退出；否则直接退出
                if (AppDataManager.isCommonJumpEnabled() && !RetainAppDialog.hasShownToday(this@MainActivity)) {
                    // Both the close callback and the close listener finish the activity, so any
                    // way of leaving the dialog exits.
                    RetainAppDialog(this@MainActivity).apply {
                        onCloseClick = { finish() }
                        closeListener = { finish() }
                    }.show()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * 切到首页 Tab（赚钱页任务「去完成」调用）
     */
    fun selectHomeTab() {
        selectTab(TAB_HOME)
    }

    /**
     * 首页 / 赚钱 Fragment 首次选中时添加，之后只 show/hide；影视页是轮播图容器，切换显隐
     */
    private fun selectTab(index: Int) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // Only home and earn have fragments. For TAB_FILM both entries differ from index, so both
        // are hidden and only filmScroll shows. Example: index 2 hides home if it is present, adds
        // a WangZhuanFragment on first selection and shows it on later selections.
        mapOf(TAB_HOME to TAG_HOME, TAB_EARN to TAG_EARN).forEach { (tab, tag) ->
            val fragment = fm.findFragmentByTag(tag)
            when {
                tab != index -> fragment?.let { transaction.hide(it) }
                fragment == null -> transaction.add(R.id.fl_content, newTabFragment(tab), tag)
                else -> transaction.show(fragment)
            }
        }
        // A synchronous commit, so the fragment state is final before visibility and selection are
        // updated.
        transaction.commitNow()
        binding.filmScroll.visibility = if (index == TAB_FILM) View.VISIBLE else View.GONE
        listOf(binding.tabHome, binding.tabFilm, binding.tabEarn).forEachIndexed { i, tab ->
            tab.isSelected = i == index
        }
    }

    private fun newTabFragment(tab: Int): Fragment =
        if (tab == TAB_HOME) HomeFragment.newInstance() else WangZhuanFragment.newInstance()

    /**
     * 影视页轮播：横向滚动，每个容器放一个 BannerFragment（带首页 id）
     */
    private fun showCarousels(list: List<CarouselsData>) {
        // Each banner is 80% of the screen width; for example, a 1080 px screen gives 864 px.
        val width = (resources.displayMetrics.widthPixels * 0.8f).toInt()
        val transaction = supportFragmentManager.beginTransaction()
        // Old containers are dropped from the layout before new ones are added, so each result
        // replaces the whole row.
        binding.llFilmBanner.removeAllViews()
        list.forEach { item ->
            val container = FrameLayout(this).apply { id = View.generateViewId() }
            binding.llFilmBanner.addView(container, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT))
            transaction.add(container.id, BannerFragment.newInstance(item, item.homeId))
        }
        // This plain commit runs after the containers are already in the layout, so their ids
        // resolve when it executes.
        transaction.commit()
    }

    /**
     * 预约弹窗：今日未预约时在主页面弹出一次
     */
    private fun showAppointmentDialog() {
        val dialog = AppointmentDialog(this)
        // The dialog shows only when the stored appointment date differs from today's yyyyMMdd
        // string. The instance is created first because todayStr is an instance method.
        if (SpUtil.getString(this, "KEY_APPOINTMENT_DATE", "") == dialog.todayStr()) return
        dialog.show()
    }
}
