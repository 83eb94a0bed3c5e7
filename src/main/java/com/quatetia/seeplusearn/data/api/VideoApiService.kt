/*
 * Declares the Retrofit endpoints behind video search and the request bodies they post. A search
 * runs in two steps: get fetches a source site's page by absolute URL, then appSource posts that
 * page back for the server to parse. Every call except get wraps its payload in Response and
 * BaseResponse.
 */
package com.quatetia.seeplusearn.data.api

import com.quatetia.seeplusearn.data.model.remote.BaseResponse
import com.quatetia.seeplusearn.data.model.remote.video.CarouselsData
import com.quatetia.seeplusearn.data.model.remote.video.HtmlData
import com.quatetia.seeplusearn.data.model.remote.video.SourceListData
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 影视搜索相关接口
 */
interface VideoApiService {
    @GET("video/carousels")
    suspend fun carousels(): Response<BaseResponse<List<CarouselsData>>>

    @POST("video/sourceSiteList")
    suspend fun sourceSiteList(@Body request: SourceSiteListRequest): Response<BaseResponse<List<SourceListData>>>

    /** 拉取影视站搜索页（完整 URL） */
    @GET
    suspend fun get(@Url url: String): ResponseBody

    /**
     * The html field carries the gzipped, Base64-encoded page, and adUniqueId may be null.
     */
    @POST("video/appSource")
    suspend fun appSource(@Body request: AppSourceRequest): Response<BaseResponse<HtmlData>>

    @POST("video/unlockSource")
    suspend fun unlockSource(@Body request: UnlockSourceRequest): Response<BaseResponse<Boolean>>

    @POST("video/requestFan")
    suspend fun requestFan(@Body request: RequestFanRequest): Response<BaseResponse<List<SourceListData>>>

    /**
     * The payload is a single Long rather than an object.
     */
    @POST("video/searchRewardDouble")
    suspend fun searchRewardDouble(@Body request: SearchRewardDoubleRequest): Response<BaseResponse<Long>>
}

data class SourceSiteListRequest(val homeId: String, val searchKeyword: String)

/** html：gzip 压缩后的搜索页，Base64 编码 */
data class AppSourceRequest(val html: String, val searchKeyword: String, val sourceId: String, val adUniqueId: String?)

/**
 * unlockType is passed through as given; VideoRepository names unlock_one and unlock_all as its
 * values.
 */
data class UnlockSourceRequest(val sourceId: String, val unlockType: String)

data class RequestFanRequest(val moviesTitle: String)

data class SearchRewardDoubleRequest(val adUniqueId: String)
