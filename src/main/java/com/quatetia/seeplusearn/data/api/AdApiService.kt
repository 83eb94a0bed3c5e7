/*
 * Declares suspend Retrofit endpoints for loading ad configuration, the reward server callback, ad
 * event records and behavior tracking. Each one is a POST with a request body and returns the raw
 * Response, so callers can read the HTTP status before the BaseResponse payload.
 */
package com.quatetia.seeplusearn.data.api

import com.quatetia.seeplusearn.data.model.remote.AdData
import com.quatetia.seeplusearn.data.model.remote.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 广告配置、广告上报、服务器回调与行为埋点
 */
interface AdApiService {
    @POST("ad/loadAdvertisementConfiguration")
    suspend fun loadAdvertisementConfiguration(@Body request: AdConfigRequest): Response<BaseResponse<AdData>>

    @POST("ad/serverCallback")
    suspend fun serverCallback(@Body request: ServerCallbackRequest): Response<BaseResponse<Boolean>>

    @POST("ad/syncAdRecord")
    suspend fun syncAdRecord(@Body request: SyncAdRecordRequest): Response<BaseResponse<String>>

    @POST("behavior/add")
    suspend fun behaviorAdd(@Body request: BehaviorAddRequest): Response<BaseResponse<String>>
}
