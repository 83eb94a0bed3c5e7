/*
 * Searches one title across a list of video sources and opens a result in
 * VideoPlayDetailsActivity. initData reads the extras, sets up the source, result and jump-app
 * lists and the ads, then requests sources. The sourceSiteResult observer stores them, keeps page
 * in range and re-runs the search. Each search fills "#{title}" in the selected source's searchUrl
 * and calls getHtml after resetSearchState; searchListResult then shows the coin-double dialog,
 * the no-result dialog or the list. Locked sources and searches are opened by rewarded ads whose
 * close callbacks call the view model, and the answers return through the same observers.
 */
package com.quatetia.seeplusearn.ui.activity.video

import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.ad.AdTrigger
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.base.BaseActivity
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.JumpAppUtil
import com.quatetia.seeplusearn.common.utils.StatusBarUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.common.utils.mainHandler
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.video.HtmlListData
import com.quatetia.seeplusearn.data.model.remote.video.RetainJumpBean
import com.quatetia.seeplusearn.data.model.remote.video.SourceListData
import com.quatetia.seeplusearn.databinding.ActivityVideoSelectBinding
import com.quatetia.seeplusearn.ui.adapter.video.HomeSelectAdapter
import com.quatetia.seeplusearn.ui.adapter.video.HomeSelectLabelAdapter
import com.quatetia.seeplusearn.ui.adapter.video.JumpAppAdapter
import com.quatetia.seeplusearn.ui.dialog.CoinDoubleDialog
import com.quatetia.seeplusearn.ui.dialog.QiuFanDialog
import com.quatetia.seeplusearn.ui.dialog.SearchNoResultDialog
import com.quatetia.seeplusearn.ui.dialog.SourceUnlockDialog
import com.quatetia.seeplusearn.ui.dialog.UnlockSearchDialog
import com.quatetia.seeplusearn.ui.dialog.VideoTipDialog2
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel
import com.quatetia.seeplusearn.viewmodel.video.VideoSelectViewModel
import adsdk.AdCallback

class VideoSelectActivity : BaseActivity<ActivityVideoSelectBinding, VideoSelectViewModel>() {

    /**
     * Taken from the "id" extra in initData and passed to every sourceSiteList call; it is sent as
     * an empty string when the extra is absent.
     */
    var id: String? = null

    /**
     * The starting search text from the "name" extra; when it is non-empty, initData shows the
     * loading dialog before the first source list arrives.
     */
    var name: String? = null
    private var homeSelectAdapter: HomeSelectAdapter? = null
    /**
     * Resolved from App.adsViewModel on first access, so it is the same instance the other calls
     * to App.adsViewModel in this class use.
     */
    internal val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    private var homeSelectLabelAdapter: HomeSelectLabelAdapter? = null
    /**
     * The latest list from sourceSiteResult, and empty until that first arrives; page indexes into
     * it, which is why the search paths look the selected entry up with getOrNull.
     */
    private var sourceListBean: List<SourceListData> = mutableListOf()

    /**
     * Index of the selected source, set by label clicks. Example: with page 4 and a new list of 3
     * sources, the sourceSiteResult observer resets it to 0.
     */
    private var page = 0


    /**
     * Assigned twice in initData. Afterwards it holds the manager of recyclerView, not that of
     * labelRecyclerView; each RecyclerView still keeps its own manager.
     */
    private var linearLayoutManager: LinearLayoutManager? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var unlockSearchDialog: UnlockSearchDialog? = null
    private var sourceUnlockDialog: SourceUnlockDialog? = null
    private var coinDoubleDialog: CoinDoubleDialog? = null
    /** 翻倍弹窗关闭或翻倍成功后优先展示的提示文案，展示后清空 */
    private var pendingFailMessage: String? = null
    private var searchNoResultDialog: SearchNoResultDialog? = null
    /**
     * Lets reportJumpAppExpose send its event at most once per activity instance, even though
     * refreshJumpAppList runs again when the jump config finishes loading.
     */
    private var jumpAppExposed = false

    /** 底部跳转应用列表 */
    private var jumpAppAdapter: JumpAppAdapter? = null

    /** 切源解锁广告链（一次=1次广告，全部=3次串行链） */
    private var unlockAdWatching = false
    /**
     * Count of rewarded unlock ads completed in the current chain. It returns to 0 when the chain
     * reaches its target, when an ad closes without a reward, or on a video error.
     */
    private var unlockAdWatched = 0

    /**
     * Several one-shot flags are reset to false or null as soon as they are handled, because
     * LiveData re-delivers its last value to a new observer and the dialog or toast would
     * otherwise repeat.
     */
    override fun initObserver() {
        super.initObserver()
        viewModel.commonJumpConfigLoaded.observe(this) {
            if (it == true) {
                // Reset before refreshing, so a re-delivered true does not rebuild the list a
                // second time.
                viewModel.commonJumpConfigLoaded.value = false
                refreshJumpAppList()
            }
        }
        viewModel.sourceSiteResult.observe(this) {
            sourceListBean = it
            // A list shorter than the selected position falls back to the first source.
            if (page >= sourceListBean.size) page = 0
            if (sourceListBean.isNotEmpty()) {
                binding.source.setText(sourceListBean[page].title + "影视")
            }
            homeSelectLabelAdapter?.setList(it)
            homeSelectLabelAdapter?.notifyDataSetChanged()

            // 源列表刷新后，若有搜索词则重新执行当前搜索；没有源时不搜索，关闭预设搜索词的 loading
            if (binding.searchEt.text.trim().isNotEmpty() && sourceListBean.isNotEmpty()) {
                // Every path that calls getHtml clears the view model's search state first, here
                // and in the three click handlers.
                viewModel.resetSearchState()
                // The source template gets the raw box text. Example: a template ending in
                // "wd=#{title}" with text "abc" gives "wd=abc". A null searchUrl becomes an empty
                // URL here, with no toast.
                viewModel.getHtml(
                    (sourceListBean[page].searchUrl ?: "").replace("#{title}", binding.searchEt.text.toString()),
                    binding.searchEt.text.toString(),
                    sourceListBean[page].id ?: ""
                )
            } else {
                loadingDialog.dismiss()
            }
        }
        viewModel.sourceUnlockResult.observe(this) {
            if (it == true) {
                // Cleared to null, so the toast and reload happen once per unlock.
                viewModel.sourceUnlockResult.value = null
                ToastUtil.showMessage("解锁成功")
                // Reloads the source list with the current trimmed text; the sourceSiteResult
                // observer then repeats the search if the box is not empty.
                viewModel.sourceSiteList(id ?: "", binding.searchEt.text.toString().trim())
            }
        }
        // 搜索需要解锁时弹出解锁弹窗
        viewModel.searchNeedUnlock.observe(this) {
            if (it == true) {
                viewModel.searchNeedUnlock.value = false
                loadingDialog.dismiss()
                // Clears the stored API error that the errorState observer checks for code 520, so
                // an old value cannot stop a later error from closing the loading dialog.
                viewModel.apiException.value = null
                showUnlockSearchDialog()
            }
        }
        // 解锁搜索后无结果 → 弹翻倍弹窗
        viewModel.searchUnlockNoResult.observe(this) {
            if (it == true) {
                viewModel.searchUnlockNoResult.value = false
                loadingDialog.dismiss()
                // Zero reward and doubled coins are passed. The message becomes pendingFailMessage
                // and is toasted once, either when the dialog is closed or when doubling succeeds.
                showCoinDoubleDialog(0, 0, "该站点没有找到内容，换一个站点看看吧！")
            }
        }
        // 搜索翻倍金币请求成功 → 更新弹窗 UI + Toast
        viewModel.searchDoubleSuccess.observe(this) {
            if (it == true) {
                viewModel.searchDoubleSuccess.value = false
                loadingDialog.dismiss()
                App.adsViewModel.behaviorAdd(BehaviorTrigger.SEARCH_DOUBLE_SUCCESS.value, "other", "success", "影视搜索翻倍弹窗", "dialog", "影视搜索翻倍弹窗", "翻倍成功", "", "")
                coinDoubleDialog?.onDoubleSuccess(0L)
                // 如果有搜索失败消息，显示搜索失败提示而非翻倍成功
                val failMsg = pendingFailMessage
                if (failMsg != null) {
                    ToastUtil.showMessage(failMsg)
                    pendingFailMessage = null
                } else {
                    ToastUtil.showMessage("金币翻倍成功")
                }
            }
        }
        viewModel.requestFanResult.observe(this) {
            // Unlike the other flags, this value is never cleared, so the toast also shows again
            // whenever the value is re-delivered to a new observer.
            ToastUtil.showMessage("求番成功，我们尽快为您找到此资源")
        }
        viewModel.searchListResult.observe(this) {
            loadingDialog.dismiss()

            // 搜索成功消耗了金币时展示 Toast
            val consumeCoins = it.searchDeductCoins ?: 0L
            // Because of the && short-circuit, consumeSearchDeductCoinsToast() is only called when
            // coins were deducted. Example: searchDeductCoins null becomes 0, so there is no toast
            // and no behaviour event.
            val hasDeductToast = consumeCoins > 0 && viewModel.consumeSearchDeductCoinsToast()
            if (consumeCoins > 0) {
                App.adsViewModel.behaviorAdd(
                    BehaviorTrigger.SEARCH_UNLOCK_AUTO.value, "other", "success",
                    BehaviorTrigger.SEARCH_UNLOCK_AUTO.desc, "dialog",
                    BehaviorTrigger.SEARCH_UNLOCK_AUTO.desc, "自动解锁",
                    binding.searchEt.text.toString().trim(), "消耗金币数:$consumeCoins",
                )
            }

            // 需要展示翻倍弹窗时，无结果也直接弹翻倍弹窗
            val dialogTextOnNoResult = viewModel.consumeShowCoinDouble()
            if (dialogTextOnNoResult) {
                // The deduction toast is shown before the double dialog opens, and only when
                // hasDeductToast is true, even if coins were spent.
                if (hasDeductToast) ToastUtil.showMessage("消耗${consumeCoins}金币解锁")
                if (it.results.size == 0) {
                    // 无结果：用服务端返回的金币数弹翻倍弹窗
                    showCoinDoubleDialog(it.searchRewardCoins ?: 0, it.searchDoubledCoins ?: 0, "该站点没有找到内容，换一个站点看看吧！")
                } else {
                    // 有结果：先展示结果，再弹翻倍弹窗
                    homeSelectAdapter?.setList(it.results)
                    homeSelectAdapter?.notifyDataSetChanged()
                    showCoinDoubleDialog(it.searchRewardCoins ?: 0, it.searchDoubledCoins ?: 0)
                }
            } else if (it.results.size == 0) {
                // 无结果 → 弹无结果弹窗引导换站
                showSearchNoResultDialog()
            } else {
                // A result that is empty and has no double dialog takes the no-result branch
                // instead, and that branch shows no deduction toast.
                if (hasDeductToast) ToastUtil.showMessage("消耗${consumeCoins}金币解锁")
                homeSelectAdapter?.setList(it.results)
                homeSelectAdapter?.notifyDataSetChanged()
            }
        }
        viewModel.errorState.observe(this) {
            val apiException = viewModel.apiException.value
            // Code 520 leaves the loading dialog up and shows no toast. The searchNeedUnlock
            // observer clears apiException, so this check does not match again on a later error.
            if (apiException?.code == 520) {
                // 520 时不关闭 loading
                return@observe
            }
            loadingDialog.dismiss()
            if (!it.isNullOrEmpty()) {
                ToastUtil.showMessage(it)
            }
        }
    }

    /**
     * Order matters: the extras are read and the box is filled before sourceSiteList runs, because
     * both that call and its observer read the box text.
     */
    override fun initData() {
        super.initData()
        StatusBarUtil.setImmersiveStatusBar(this, false)
        id = intent.getStringExtra("id")
        name = intent.getStringExtra("name")

        // setText(null) leaves the box empty when there is no name extra.
        binding.searchEt.setText(name)

        homeSelectLabelAdapter = HomeSelectLabelAdapter(this)
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.labelRecyclerView.layoutManager = linearLayoutManager
        binding.labelRecyclerView.adapter = homeSelectLabelAdapter
        // 注册锁定源点击回调
        homeSelectLabelAdapter?.setOnLockedClickListener(object : HomeSelectLabelAdapter.OnLockedClickListener {
            override fun onLockedClick(view: View?, position: Int, bean: SourceListData) {
                showSourceUnlockDialog(position)
            }
        })
        homeSelectAdapter = HomeSelectAdapter(this)
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = homeSelectAdapter

        jumpAppAdapter = JumpAppAdapter(this)
        binding.bottomRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.bottomRecyclerView.adapter = jumpAppAdapter

        // A null bean is ignored. Otherwise the click is logged before the app is opened, and
        // JumpAppUtil's callback reports success or failure as a second event.
        jumpAppAdapter?.setOnItemClickListener { _, _, bean ->
            bean ?: return@setOnItemClickListener
            App.adsViewModel.behaviorAdd(BehaviorTrigger.JUMP_BOTTOM_CLICK.value, "other", "click", BehaviorTrigger.JUMP_BOTTOM_CLICK.desc, "page", bean.title, "点击", "", bean.packageName ?: "")
            JumpAppUtil.openApp(this, bean.packageName, bean.downloadUrl) { success ->
                reportJumpAppResult(success, bean.packageName)
            }
        }

        // The list is filled at once from any cached config. When nothing is cached,
        // loadCommonJumpConfig runs and the commonJumpConfigLoaded observer refreshes the list
        // again.
        refreshJumpAppList()
        if (AppDataManager.getCommonJumpConfigData() == null) {
            viewModel.loadCommonJumpConfig()
        }

        // With IME_ACTION_SEARCH, the keyboard's action button arrives as the search action
        // handled in initClick.
        binding.searchEt.imeOptions = EditorInfo.IME_ACTION_SEARCH
        binding.searchEt.inputType = InputType.TYPE_CLASS_TEXT

        val adsView: FrameLayout = binding.adsView
        AdShowManager.showBannerAd(
            this,
            adsView,
            VideoSelectBannerAdDelegate(adsViewModel, AdTrigger.SELECT_BOTTOM.value),
            App.isVip()
        )
        AdShowManager.showIntersAd(this, VideoSelectIntersAdDelegate(adsViewModel, AdTrigger.VIDEO_SEARCH_INTERS.value), App.isVip())
        // Loading is shown only when a title was preset. It is closed by the search result, an
        // error, or the no-search branch of sourceSiteResult.
        if (!TextUtils.isEmpty(name)) {
            loadingDialog.show()
        }
        // Starts the flow: the result reaches sourceSiteResult, which fills the labels and runs
        // the first search.
        viewModel.sourceSiteList(id ?: "", binding.searchEt.text.trim().toString())
    }

    /**
     * The adapters are created in initData. If this ran before it, the ?. calls on the adapters
     * would register no listeners.
     */
    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }

        binding.searchEt.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                val searchText = binding.searchEt.text.trim().toString()
                // At least two characters are required after trimming. Example: " a " trims to "a"
                // and gets the "at least two" toast.
                if (searchText != "" && searchText.length > 1) {
                    App.adsViewModel.behaviorAdd(BehaviorTrigger.SEARCH_INITIATE.value, "other", "click", "影视搜索", "search", "影视搜索", searchText, "", "")
                    // getOrNull handles an empty or not-yet-loaded list; the empty URL then leads
                    // to the unsupported-source toast.
                    val searchUrl = sourceListBean.getOrNull(page)?.searchUrl ?: ""
                    if (TextUtils.isEmpty(searchUrl)) {
                        ToastUtil.showMessage("该影视源暂不支持搜索，换一个源试试")
                        return@OnEditorActionListener true
                    }
                    // The template gets the untrimmed box text, while searchText, the keyword sent
                    // to getHtml, is trimmed.
                    var url = searchUrl.replace("#{title}", binding.searchEt.text.toString())
                    viewModel.resetSearchState()
                    viewModel.getHtml(
                        url,
                        searchText,
                        sourceListBean[page].id ?: ""
                    )
                    // Shown after getHtml is issued; the result, error or unlock observers close
                    // it.
                    loadingDialog.show()

                } else {
                    ToastUtil.showMessage("请输入至少两个关键字")
                }
                // Returning true consumes the search action even when the text is too short; any
                // other action returns false, so the default handling runs.
                return@OnEditorActionListener true
            }
            false
        })

        homeSelectLabelAdapter?.setOnItemClickListener(object : HomeSelectLabelAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // page changes before the URL check, so a source without a searchUrl stays
                // selected even though nothing is searched.
                page = position
                binding.source.setText(sourceListBean[position].title + "影视")
                binding.labelRecyclerView.visibility = View.GONE
                // 切源后重新触发当前搜索词
                val searchText = binding.searchEt.text.trim().toString()
                // An empty box only switches the source. A one-character text is searched here,
                // while both search entry points need two characters.
                if (!TextUtils.isEmpty(searchText)) {
                    val searchUrl = sourceListBean[position].searchUrl ?: ""
                    if (TextUtils.isEmpty(searchUrl)) {
                        ToastUtil.showMessage("该影视源暂不支持搜索，换一个源试试")
                        return
                    }
                    loadingDialog.show()
                    val url = searchUrl.replace("#{title}", searchText)
                    viewModel.resetSearchState()
                    viewModel.getHtml(
                        url,
                        searchText,
                        sourceListBean[position].id ?: ""
                    )
                }
            }
        })

        homeSelectAdapter?.setOnItemClickListener(object : HomeSelectAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, bean: HtmlListData?) {
                goDetails(bean)
            }

            override fun onGoUrl(bean: HtmlListData?) {
            }

        })
        // Same steps as the keyboard search action, except that the untrimmed box text is passed
        // to getHtml as the keyword.
        binding.search.setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(binding.searchEt.windowToken, 0)
            val searchText = binding.searchEt.text.trim().toString()
            if (searchText != "" && searchText.length > 1) {
                App.adsViewModel.behaviorAdd(BehaviorTrigger.SEARCH_INITIATE.value, "other", "click", "影视搜索", "search", "影视搜索", searchText, "", "")
                sourceListBean?.let { list ->
                    val searchUrl = list.getOrNull(page)?.searchUrl ?: ""
                    if (TextUtils.isEmpty(searchUrl)) {
                        ToastUtil.showMessage("该影视源暂不支持搜索，换一个源试试")
                        return@setOnClickListener
                    }
                    var url = searchUrl.replace("#{title}", binding.searchEt.text.toString())
                    viewModel.resetSearchState()
                    viewModel.getHtml(
                        url,
                        binding.searchEt.text.toString(),
                        list[page].id ?: ""
                    )
                    loadingDialog.show()
                }
            } else {
                ToastUtil.showMessage("请输入至少两个关键字")
            }
        }
        binding.qiufan.setOnClickListener {
            val dialog = QiuFanDialog(this)
            dialog.setTipListener(QiuFanTipListener(dialog, this))
            dialog.show()
        }
        // Toggles the source label list. A label click hides it again, and the no-result dialog's
        // change-site action calls this same click.
        binding.changeSource.setOnClickListener {
            if (binding.labelRecyclerView.visibility == View.GONE) {
                binding.labelRecyclerView.visibility = View.VISIBLE
            } else {
                binding.labelRecyclerView.visibility = View.GONE
            }
        }
    }

    /** 刷新底部跳转应用列表 */
    private fun refreshJumpAppList() {
        // When the config is disabled, the section is hidden and the adapter emptied, so a list
        // shown earlier does not stay after the config reloads.
        if (!AppDataManager.isCommonJumpEnabled()) {
            binding.jumpAppLayout.visibility = View.GONE
            jumpAppAdapter?.setList(emptyList())
            jumpAppAdapter?.notifyDataSetChanged()
            return
        }
        binding.jumpAppLayout.visibility = View.VISIBLE
        val list = RetainJumpBean.fromConfig(AppDataManager.getCommonJumpConfigData())
        // An empty configured list falls back to the default list; exposure is skipped only when
        // the default list is empty too.
        val finalList = list.ifEmpty { RetainJumpBean.getDefaultList() }
        jumpAppAdapter?.setList(finalList)
        jumpAppAdapter?.notifyDataSetChanged()
        if (finalList.isNotEmpty()) reportJumpAppExpose()
    }

    /** 底部区域曝光埋点，本页面只上报一次 */
    private fun reportJumpAppExpose() {
        if (jumpAppExposed) return
        jumpAppExposed = true
        val trigger = BehaviorTrigger.JUMP_BOTTOM_EXPOSE
        App.adsViewModel.behaviorAdd(trigger.value, "other", "show", trigger.desc, "page", trigger.desc, "曝光", "", "")
    }

    /** 跳转结果埋点：跳转成功/跳转失败，附带包名 */
    private fun reportJumpAppResult(success: Boolean, packageName: String?) {
        val trigger = if (success) BehaviorTrigger.JUMP_BOTTOM_SUCCESS else BehaviorTrigger.JUMP_BOTTOM_FAIL
        App.adsViewModel.behaviorAdd(trigger.value, "other", if (success) "success" else "fail", trigger.desc, "page", trigger.desc, if (success) "跳转成功" else "跳转失败", "", packageName ?: "")
    }

    /** 展示金币翻倍弹窗
     * @param failMessage 非 null 时在翻倍成功或主动关闭后展示此文案 */
    private fun showCoinDoubleDialog(rewardCoins: Long, doubledCoins: Long, failMessage: String? = null) {
        // Replaces any message left by an earlier dialog. Calling without a message clears it, so
        // a later doubling success toasts "金币翻倍成功" instead.
        pendingFailMessage = failMessage
        // The first lambda logs a close and toasts the pending message; the second logs a click
        // and starts the doubling rewarded ad.
        coinDoubleDialog = CoinDoubleDialog(this, rewardCoins, doubledCoins, {
            App.adsViewModel.behaviorAdd(BehaviorTrigger.SEARCH_DOUBLE_CLOSE.value, "other", "close", "影视搜索翻倍弹窗", "dialog", "影视搜索翻倍弹窗", "关闭", "", "")
            // 主动关闭：有待展示文案时展示
            val failMsg = pendingFailMessage
            if (failMsg != null) {
                ToastUtil.showMessage(failMsg)
                // Cleared after showing, so the message is toasted at most once between this close
                // and the searchDoubleSuccess observer.
                pendingFailMessage = null
            }
        }, {
            App.adsViewModel.behaviorAdd(BehaviorTrigger.SEARCH_DOUBLE_CLICK.value, "other", "click", "影视搜索翻倍弹窗", "dialog", "影视搜索翻倍弹窗", "点击翻倍", "", "")
            startSearchDoubleRewardAd()
        })
        App.adsViewModel.behaviorAdd(BehaviorTrigger.SEARCH_DOUBLE_SHOW.value, "other", "show", "影视搜索翻倍弹窗", "dialog", "影视搜索翻倍弹窗", "曝光", "", "")
        coinDoubleDialog?.show()
    }

    /** 搜索无结果时弹窗引导换站 */
    private fun showSearchNoResultDialog() {
        // Only one no-result dialog at a time; another empty result while it is showing is
        // ignored.
        if (searchNoResultDialog?.isShowing == true) return
        loadingDialog.dismiss()
        // The first callback shows loading for 3000 ms and then moves the dialog to its next
        // phase. The finishing and destroyed check keeps the delayed task away from an activity
        // that has gone. The second callback reuses the change-source toggle.
        searchNoResultDialog = SearchNoResultDialog(this, {
            loadingDialog.show()
            mainHandler.postDelayed({
                if (!isFinishing && !isDestroyed) {
                    loadingDialog.dismiss()
                    searchNoResultDialog?.nextPhase()
                }
            }, 3000)
        }, {
            binding.changeSource.performClick()
        })
        searchNoResultDialog?.show()
    }

    /** 点击锁定源时弹出解锁奖励广告弹窗 */
    private fun showSourceUnlockDialog(position: Int) {
        // Does nothing while the dialog is showing, for a position outside the list, or for a
        // source without an id.
        if (sourceUnlockDialog?.isShowing == true) return
        val source = sourceListBean.getOrNull(position) ?: return
        val sourceId = source.id ?: return
        // One unlock plays one rewarded ad and all plays three. sourceId is captured now, so the
        // id sent to unlockSource does not change if the list is reloaded during the ads.
        sourceUnlockDialog = SourceUnlockDialog(this,
            onOneClick = {
                playUnlockRewardAds(1) { viewModel.unlockSource(sourceId, "unlock_one") }
            },
            onAllClick = {
                playUnlockRewardAds(3) { viewModel.unlockSource(sourceId, "unlock_all") }
            }
        )
        sourceUnlockDialog?.show()
    }

    /** 需要解锁搜索时弹出解锁弹窗，关闭时清除搜索中状态 */
    private fun showUnlockSearchDialog() {
        unlockSearchDialog = UnlockSearchDialog(this,
            onWatchClick = {
                startSearchRewardAd()
            },
            onDismiss = {
                viewModel.clearSearchInFlight()
            }
        )
        unlockSearchDialog?.show()
    }

    /** 切源解锁：链式奖励广告，奖励到账 count 次才触发解锁 */
    private fun playUnlockRewardAds(count: Int, onDone: () -> Unit) {
        // Blocks a second chain while an ad is up. unlockAdWatched persists across the recursive
        // calls. Example with count 3: the first reward gives 1 and plays again, the second gives
        // 2 and plays again, the third gives 3, which is at least 3, so it resets to 0 and calls
        // onDone.
        if (unlockAdWatching) return
        if (isFinishing || isDestroyed) return
        unlockAdWatching = true
        AdShowManager.showRewardAd(
            this,
            object : RewardAdStateDelegate(
                App.adsViewModel,
                AdTrigger.SOURCE_UNLOCK_REWARDED.value,
                null,
                true,
                unlockAdWatched
            ) {
                override fun onAdClose(
                    adEcpmInfo: AdCallback?,
                    transId: String?
                ) {
                    super.onAdClose(adEcpmInfo, transId)
                    // Cleared before the recursive call; otherwise the next playUnlockRewardAds
                    // call would return at its first guard.
                    unlockAdWatching = false
                    if (isRewardArrived()) {
                        unlockAdWatched++
                        if (unlockAdWatched >= count) {
                            unlockAdWatched = 0
                            onDone()
                        } else {
                            playUnlockRewardAds(count, onDone)
                        }
                    } else {
                        // A close without a reward ends the chain and drops its progress, so the
                        // next attempt starts from zero.
                        unlockAdWatched = 0
                    }
                }

                override fun onVideoError(
                    adEcpmInfo: AdCallback?,
                    transId: String?
                ) {
                    super.onVideoError(adEcpmInfo, transId)
                    unlockAdWatching = false
                    // A video error also ends the chain and drops its progress.
                    unlockAdWatched = 0
                }
            },
            App.isVip()
        )
    }

    /** 解锁搜索奖励广告 */
    private fun startSearchRewardAd() {
        unlockSearchDialog?.dismiss()
        AdShowManager.showRewardAd(
            this,
            object : RewardAdStateDelegate(
                adsViewModel,
                AdTrigger.SEARCH_UNLOCK.value,
                null,
                false
            ) {
                override fun onAdShow(
                    adEcpmInfo: AdCallback?,
                    transId: String?
                ) {
                    // Stores transId as adUniqueId when the ad supplies one, and keeps the
                    // previous value otherwise; onSearchUnlockAdArrived later receives it.
                    adUniqueId = transId ?: adUniqueId
                    super.onAdShow(adEcpmInfo, transId)
                }

                override fun onAdClose(
                    adEcpmInfo: AdCallback?,
                    transId: String?
                ) {
                    super.onAdClose(adEcpmInfo, transId)
                    // The search restarts through the view model only when a reward arrived.
                    // Loading stays up until a search or error observer closes it.
                    if (isRewardArrived()) {
                        loadingDialog.show()
                        viewModel.onSearchUnlockAdArrived(adUniqueId)
                    }
                }
            },
            App.isVip()
        )
    }

    /** 翻倍弹窗：金币翻倍广告 */
    private fun startSearchDoubleRewardAd() {
        AdShowManager.showRewardAd(
            this,
            object : RewardAdStateDelegate(
                adsViewModel,
                AdTrigger.SEARCH_UNLOCK_DOUBLE.value,
                null,
                false
            ) {
                override fun onAdShow(
                    adEcpmInfo: AdCallback?,
                    transId: String?
                ) {
                    // Same transId capture as the search-unlock ad. The id goes to
                    // onSearchDoubleAdArrived, and success returns through the searchDoubleSuccess
                    // observer.
                    adUniqueId = transId ?: adUniqueId
                    super.onAdShow(adEcpmInfo, transId)
                }

                override fun onAdClose(
                    adEcpmInfo: AdCallback?,
                    transId: String?
                ) {
                    super.onAdClose(adEcpmInfo, transId)
                    if (isRewardArrived()) {
                        loadingDialog.show()
                        viewModel.onSearchDoubleAdArrived(adUniqueId)
                    }
                }
            },
            App.isVip()
        )
    }

    private fun goDetails(bean: HtmlListData?) {
        // With App.isVideoTip(), the tip dialog opens first and navigation happens in its close
        // callback; otherwise navigation is immediate. Both paths build the same extras.
        if (App.isVideoTip()) {
            var dialog = VideoTipDialog2(this)
            dialog.setTipListener(object : VideoTipDialog2.TipListener {
                override fun close() {
                    // Built when the dialog closes, so the page value at that moment decides the
                    // source id and title that are sent.
                    val pairs = arrayOf(
                        Pair<String, Any?>("detail_link", bean?.detail_link),
                        Pair<String, Any?>("sourceTitle", bean?.name),
                        Pair<String, Any?>("id", sourceListBean[page].id),
                        Pair<String, Any?>("videoSource", sourceListBean[page].title),
                        Pair<String, Any?>("sourceIndex", "0")
                    )
                    val intent = Intent(this@VideoSelectActivity, VideoPlayDetailsActivity::class.java)
                    // 只写入支持的类型，null 值跳过
                    for ((key, value) in pairs) {
                        // Null values match no branch and are skipped; sourceIndex is always the
                        // string "0".
                        when (value) {
                            is String -> intent.putExtra(key, value)
                            is Int -> intent.putExtra(key, value)
                            is Long -> intent.putExtra(key, value)
                            is Boolean -> intent.putExtra(key, value)
                            is Float -> intent.putExtra(key, value)
                            is Double -> intent.putExtra(key, value)
                        }
                    }
                    startActivity(intent)
                }


                override fun showBanner(adsView: FrameLayout?) {
                    AdShowManager.showBannerAd(
                        this@VideoSelectActivity,
                        adsView,
                        GoDetailsBannerAdDelegate(adsViewModel, AdTrigger.SELECT_DIALOG_BOTTOM.value),
                        App.isVip()
                    )
                }
            })
            dialog.show()
        } else {
            val pairs = arrayOf(
                Pair<String, Any?>("detail_link", bean?.detail_link),
                Pair<String, Any?>("sourceTitle", bean?.name),
                Pair<String, Any?>("id", sourceListBean[page].id),
                Pair<String, Any?>("videoSource", sourceListBean[page].title),
                Pair<String, Any?>("sourceIndex", "0")
            )
            val intent = Intent(this@VideoSelectActivity, VideoPlayDetailsActivity::class.java)
            // 只写入支持的类型，null 值跳过
            for ((key, value) in pairs) {
                when (value) {
                    is String -> intent.putExtra(key, value)
                    is Int -> intent.putExtra(key, value)
                    is Long -> intent.putExtra(key, value)
                    is Boolean -> intent.putExtra(key, value)
                    is Float -> intent.putExtra(key, value)
                    is Double -> intent.putExtra(key, value)
                }
            }
            startActivity(intent)
        }
    }


    override fun getViewBinding(): ActivityVideoSelectBinding =
        ActivityVideoSelectBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<VideoSelectViewModel> =
        VideoSelectViewModel::class.java

}
