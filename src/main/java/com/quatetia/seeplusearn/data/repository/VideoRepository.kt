/*
 * Carries out video search against the backend and the source sites. A search fetches a site's
 * page with fetchHtml, the caller compresses it, and appSourceHtml encodes it and posts it back
 * with the keyword, the source id and an optional unlock ad id. The other methods are single calls
 * that go through requestIO, handleResult and checkResponse and return the payload or null.
 */
package com.quatetia.seeplusearn.data.repository

import android.util.Base64
import com.quatetia.seeplusearn.common.base.BaseRepository
import com.quatetia.seeplusearn.data.api.AppSourceRequest
import com.quatetia.seeplusearn.data.api.RequestFanRequest
import com.quatetia.seeplusearn.data.api.SearchRewardDoubleRequest
import com.quatetia.seeplusearn.data.api.SourceSiteListRequest
import com.quatetia.seeplusearn.data.api.UnlockSourceRequest
import com.quatetia.seeplusearn.data.api.VideoApiService
import com.quatetia.seeplusearn.data.api.config.RetrofitConfig
import com.quatetia.seeplusearn.data.model.remote.video.CarouselsData
import com.quatetia.seeplusearn.data.model.remote.video.HtmlData
import com.quatetia.seeplusearn.data.model.remote.video.SourceListData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description: 影视搜索相关请求
 */
class VideoRepository : BaseRepository() {

    /**
     * 影视页轮播图
     */
    suspend fun carousels(): List<CarouselsData>? {
        val result = this.requestIO { this.videoApiService.carousels() }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 首页 id 对应的影视源列表
     */
    suspend fun sourceSiteList(homeId: String, searchKeyword: String): List<SourceListData>? {
        val result = this.requestIO { this.videoApiService.sourceSiteList(SourceSiteListRequest(homeId, searchKeyword)) }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 拉取影视站搜索页原文；失败时抛出异常，由调用方处理
     */
    suspend fun fetchHtml(url: String): String? = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher and bypasses requestIO, so Retrofit's errors, including
        // HttpException for a non-success status, reach the caller. use closes the body after it
        // is read as a string.
        this@VideoRepository.videoApiService.get(url).use { it.string() }
    }

    /**
     * 提交压缩后的搜索页，带搜索词、源 id 及解锁广告 id
     */
    suspend fun appSourceHtml(html: ByteArray?, searchKeyword: String, sourceId: String, adUniqueId: String?): HtmlData? {
        // A null page is sent as an empty one.
        val request = AppSourceRequest(
            Base64.encodeToString(html ?: ByteArray(0), Base64.NO_WRAP),
            searchKeyword,
            sourceId,
            adUniqueId
        )
        // The page was Base64-encoded with NO_WRAP above, so it is one line without breaks; n
        // bytes become 4 × ceil(n/3) characters, so 1000 bytes become 1336.
        val result = this.requestIO { this.videoApiService.appSource(request) }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 解锁影视源，unlockType 为 "unlock_one" 或 "unlock_all"
     */
    suspend fun unlockSource(sourceId: String, unlockType: String): Boolean? {
        // Returns the server's Boolean as given; unlockType is not checked here.
        val result = this.requestIO { this.videoApiService.unlockSource(UnlockSourceRequest(sourceId, unlockType)) }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 求番：提交想看的影视名称
     */
    suspend fun requestFan(moviesTitle: String): List<SourceListData>? {
        // The payload is a list of sources, not just an acknowledgement.
        val result = this.requestIO { this.videoApiService.requestFan(RequestFanRequest(moviesTitle)) }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 搜索奖励金币翻倍，adUniqueId 为翻倍广告的 id
     */
    suspend fun searchRewardDouble(adUniqueId: String): Long? {
        // The returned Long is the server's payload; it is not added to any local balance here.
        val result = this.requestIO { this.videoApiService.searchRewardDouble(SearchRewardDoubleRequest(adUniqueId)) }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Built on first use, so it keeps the base URL in effect at that time.
     */
    private val videoApiService: VideoApiService by lazy {
        RetrofitConfig.createService(VideoApiService::class.java)
    }
}
