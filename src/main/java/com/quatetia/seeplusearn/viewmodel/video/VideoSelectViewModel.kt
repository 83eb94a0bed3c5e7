/*
 * Runs the search on the video-pick screen. It lists source sites, fetches a source page's HTML,
 * compresses it and posts it to get search results. When that search fails with code 520, it
 * handles unlocking the search by watching an ad. Results and signals reach the screen through
 * MutableLiveData fields, and errors go through the base class's errorState and apiException. Each
 * search keeps its HTML, keyword and source ID in pending fields so onSearchUnlockAdArrived can
 * resend it with the ad ID. searchInFlight lets only one getHtml run at a time, and
 * resetSearchState clears the unlock state between searches.
 */
package com.quatetia.seeplusearn.viewmodel.video

import androidx.lifecycle.MutableLiveData
import com.quatetia.seeplusearn.common.base.BaseViewModel
import com.quatetia.seeplusearn.common.utils.StringUtils
import com.quatetia.seeplusearn.data.model.remote.video.HtmlData
import com.quatetia.seeplusearn.data.model.remote.video.SourceListData
import com.quatetia.seeplusearn.data.repository.SystemRepository
import com.quatetia.seeplusearn.data.repository.VideoRepository

/**
 * 选片页面 ViewModel
 */
class VideoSelectViewModel : BaseViewModel() {

    private val videoRepository = VideoRepository()
    /**
     * Created lazily, so it is built only when loadCommonJumpConfig first runs.
     */
    private val systemRepository by lazy { SystemRepository() }

    val sourceSiteResult = MutableLiveData<List<SourceListData>>()

    val searchListResult = MutableLiveData<HtmlData>()

    val requestFanResult = MutableLiveData<List<SourceListData>>()

    val commonJumpConfigLoaded = MutableLiveData<Boolean>()
    /**
     * Discards the config call's result and sets commonJumpConfigLoaded to true only after
     * systemRepository.commonJumpConfig() returns.
     */
    fun loadCommonJumpConfig() {
        launchRequestGlobalSilent {
            systemRepository.commonJumpConfig()
            commonJumpConfigLoaded.value = true
        }
    }

    /** 搜索返回 520 且尚未解锁时触发"需要解锁" */
    val searchNeedUnlock = MutableLiveData<Boolean>()

    /** 解锁广告看完时没有待提交的 HTML */
    val searchUnlockNoResult = MutableLiveData<Boolean>()

    /** 二倍金币广告看完并调用 reward-double 接口成功 */
    val searchDoubleSuccess = MutableLiveData<Boolean>()

    val searchFailAfterUnlock = MutableLiveData<String?>()

    /**
     * Holds the last payload given to appSource. It is null until the first submission and after
     * resetSearchState, and onSearchUnlockAdArrived checks it before resending.
     */
    private var pendingHtml: ByteArray? = null
    private var pendingKeyword: String = ""
    private var pendingSourceId: String = ""
    private var pendingAdUniqueId: String = ""

    /**
     * Set to true by onSearchUnlockAdArrived. After that, a 520 in appSource is reported as an
     * error instead of asking for an unlock, and getHtml sends pendingAdUniqueId.
     */
    private var hasUnlockedSearch: Boolean = false

    /** 解锁广告看完后置位，由 consumeShowCoinDouble 读取并清除 */
    private var pendingShowCoinDouble: Boolean = false

    /**
     * resetSearchState clears this, so the deduct-coins toast shows once per search session, not
     * once per ViewModel.
     */
    private var searchDeductCoinsToasted: Boolean = false

    /** 是否有一次搜索在途，防止重复发起搜索 */
    private var searchInFlight: Boolean = false

    /** 清除搜索在途标志 */
    fun clearSearchInFlight() {
        searchInFlight = false
    }

    /** 仅首次调用返回 true，使扣金币提示只弹出一次 */
    fun consumeSearchDeductCoinsToast(): Boolean {
        if (searchDeductCoinsToasted) return false
        searchDeductCoinsToasted = true
        return true
    }

    /** 读取并消费 "二倍金币广告" 标志 */
    fun consumeShowCoinDouble(): Boolean {
        val v = pendingShowCoinDouble
        pendingShowCoinDouble = false
        return v
    }

    /** 重置搜索及解锁相关状态 */
    fun resetSearchState() {
        hasUnlockedSearch = false
        pendingShowCoinDouble = false
        pendingHtml = null
        pendingKeyword = ""
        pendingSourceId = ""
        pendingAdUniqueId = ""
        searchFailAfterUnlock.value = null
        searchDeductCoinsToasted = false
    }

    fun sourceSiteList(homeId: String, searchKeyword: String) {
        launchRequest(
            { sourceSiteResult.value = videoRepository.sourceSiteList(homeId, searchKeyword) },
            { errorMessage -> errorState.value = errorMessage }
        )
    }

    /**
     * 提交压缩后的 HTML 进行搜索，结果写入 searchListResult。
     *
     * @param adUniqueId 解锁广告唯一 ID
     */
    fun appSource(
        html: ByteArray?,
        searchKeyword: String,
        sourceId: String,
        adUniqueId: String? = null
    ) {
        // Saved before the request so a 520 failure can be resent by onSearchUnlockAdArrived with
        // the same payload. The ad ID itself is kept only in pendingAdUniqueId.
        pendingHtml = html
        pendingKeyword = searchKeyword
        pendingSourceId = sourceId

        launchRequest(
            {
                searchListResult.value = videoRepository.appSourceHtml(
                    html = html,
                    searchKeyword = searchKeyword,
                    sourceId = sourceId,
                    adUniqueId = adUniqueId
                )
                searchInFlight = false
            },
            { errorMessage ->
                val code = apiException.value?.code
                // On 520 before unlocking, searchInFlight stays true and searchNeedUnlock fires.
                // Further getHtml calls then return early until clearSearchInFlight or another
                // appSource outcome clears the flag.
                if (code == 520) {
                    if (hasUnlockedSearch) {
                        apiException.value = null
                        errorState.value = errorMessage
                        searchInFlight = false
                    } else {
                        searchNeedUnlock.value = true
                    }
                } else {
                    // Both branches post the same message. Only the unlocked branch also clears
                    // apiException.
                    if (hasUnlockedSearch) {
                        apiException.value = null
                        errorState.value = errorMessage
                    } else {
                        errorState.value = errorMessage
                    }
                    searchInFlight = false
                }
            }
        )
    }

    fun unlockSource(sourceId: String, unlockType: String) {
        launchRequest(
            {
                sourceUnlockResult.value = videoRepository.unlockSource(sourceId, unlockType)
            },
            { errorMessage ->
                errorState.value = errorMessage
            }
        )
    }

    val sourceUnlockResult = MutableLiveData<Boolean?>()

    /**
     * Example flow: getHtml leads to a 520 and searchNeedUnlock. The ad is watched, so
     * onSearchUnlockAdArrived resends pendingHtml with the ad ID. Later getHtml calls also pass
     * that ad ID.
     */
    fun getHtml(url: String, keyword: String, sourceId: String) {
        // Only one search at a time. The flag is cleared on a blank url, a compression failure, a
        // successful search, or an appSource error other than an unlock request.
        if (searchInFlight) return
        searchInFlight = true

        // 空 url 的源不支持搜索，直接提示
        if (url.isBlank()) {
            searchInFlight = false
            errorState.value = "该影视源暂不支持搜索，换一个源试试"
            return
        }

        pendingKeyword = keyword
        pendingSourceId = sourceId

        launchRequest(
            {
                val html = videoRepository.fetchHtml(url)
                // A null or empty fetch still searches with an empty array and no ad ID.
                // pendingHtml then becomes a zero-length array rather than null, so a later unlock
                // resends it.
                if (html.isNullOrEmpty()) {
                    // 拉取结果为空时仍提交空 html
                    appSource(
                        html = ByteArray(0),
                        searchKeyword = keyword,
                        sourceId = sourceId,
                        adUniqueId = null
                    )
                    return@launchRequest
                }
                val compressed = StringUtils.compressHtml(html)
                // On a compression failure, no search request is made. The flag and apiException
                // are cleared here because appSource never runs to do it.
                if (compressed == null) {
                    searchInFlight = false
                    apiException.value = null
                    errorState.value = "搜索失败，请检查网络或换个影视源"
                    return@launchRequest
                }
                appSource(
                    html = compressed,
                    searchKeyword = keyword,
                    sourceId = sourceId,
                    adUniqueId = if (hasUnlockedSearch) pendingAdUniqueId else null
                )
            },
            { _ ->
                // 拉取失败时提交空 html
                appSource(
                    html = ByteArray(0),
                    searchKeyword = keyword,
                    sourceId = sourceId,
                    adUniqueId = null
                )
            }
        )
    }

    fun requestFan(moviesTitle: String) {
        launchRequest(
            {
                requestFanResult.value = videoRepository.requestFan(moviesTitle)
            },
            { errorMessage ->
                errorState.value = errorMessage
            }
        )
    }

    /** 解锁广告看完后调用，携带广告 ID 重新提交待处理的搜索 */
    fun onSearchUnlockAdArrived(adUniqueId: String) {
        // These flags are set before the pendingHtml check. Even when there is nothing to resend,
        // the next getHtml still carries the ad ID, and consumeShowCoinDouble returns true once.
        hasUnlockedSearch = true
        pendingAdUniqueId = adUniqueId
        pendingShowCoinDouble = true
        if (pendingHtml == null) {
            // pendingHtml is null when no search has been submitted since construction or
            // resetSearchState.
            searchUnlockNoResult.value = true
            return
        }
        // appSource starts its own request with its own 520 and error handling. This outer error
        // path only drops the double-coin flag and shows the message.
        launchRequest(
            { appSource(pendingHtml, pendingKeyword, pendingSourceId, adUniqueId) },
            { errorMessage ->
                pendingShowCoinDouble = false
                errorState.value = errorMessage
            }
        )
    }

    /** 二倍金币广告看完后调用 reward-double 接口 */
    fun onSearchDoubleAdArrived(adUniqueId: String) {
        launchRequest(
            {
                videoRepository.searchRewardDouble(adUniqueId)
                // Uses postValue, unlike the other results, which are set with value. The LiveData
                // update is posted to the main thread.
                searchDoubleSuccess.postValue(true)
            },
            { errorMessage ->
                errorState.value = errorMessage
            }
        )
    }

}
