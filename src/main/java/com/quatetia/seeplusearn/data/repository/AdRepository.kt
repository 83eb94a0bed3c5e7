/*
 * Sends ad-related requests to the server: fetching the ad configuration, a price/source callback,
 * an ad record sync and a behavior event. Every public method follows the same steps: build a
 * request, run the AdApiService call inside BaseRepository's requestIO, pass the result to
 * handleResult to get a response, then return whatever checkResponse gives for the response's
 * code, message and body. The service is created once, lazily, from RetrofitConfig.
 */
package com.quatetia.seeplusearn.data.repository

import adsdk.AdCallback
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseRepository
import com.quatetia.seeplusearn.data.api.AdApiService
import com.quatetia.seeplusearn.data.api.AdConfigRequest
import com.quatetia.seeplusearn.data.api.BehaviorAddRequest
import com.quatetia.seeplusearn.data.api.ServerCallbackRequest
import com.quatetia.seeplusearn.data.api.SyncAdRecordRequest
import com.quatetia.seeplusearn.data.api.config.RetrofitConfig
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.AdData

/**
 * @Description: 广告相关请求
 */
class AdRepository : BaseRepository() {
    /**
     * 请求服务器广告配置
     */
    suspend fun loadAdConfig(): AdData? {
        // The request identifies the app by its channel and app name string resources plus its
        // package name.
        val adConfigRequest = AdConfigRequest(
            App.instance.resources.getString(R.string.channel),
            App.instance.resources.getString(R.string.app_name),
            App.instance.packageName
        )
        val result = this.requestIO {
            this.adApiService.loadAdvertisementConfiguration(adConfigRequest)
        }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 服务器回调
     */
    suspend fun serverCallback(price: String, source: String): Boolean? {
        val serverCallbackRequest = ServerCallbackRequest(price, source)
        val result = this.requestIO {
            this.adApiService.serverCallback(serverCallbackRequest)
        }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 同步广告上报
     */
    suspend fun syncAdRecord(
        adsInfo: AdCallback,
        groupId: String,
        adBehavior: String,
        packageName: String,
        num: Int,
        isPreAd: Boolean,
        triggerPoint: String
    ): String? {
        // reachedLimit is "1" when num is at or above numberOfAds from the stored ad data,
        // otherwise "0". Missing ad data or a missing numberOfAds counts as 0, so any non-negative
        // num gives "1". Example: with numberOfAds 5, num 5 gives "1" and num 4 gives "0".
        val reachedLimit = if (num >= (AppDataManager.getAdData()?.numberOfAds ?: 0)) "1" else "0"
        // Null fields from the SDK callback are sent as empty strings, except ecpm, which falls
        // back to "0".
        val syncAdRecordRequest = SyncAdRecordRequest(
            groupId,
            adsInfo.sourceId() ?: "",
            adsInfo.adType() ?: "",
            adsInfo.price() ?: "",
            adsInfo.dspName() ?: "",
            adBehavior,
            adsInfo.ecpm() ?: "0",
            packageName,
            adsInfo.requestId() ?: "",
            triggerPoint,
            isPreAd,
            num,
            reachedLimit
        )
        val result = this.requestIO {
            this.adApiService.syncAdRecord(syncAdRecordRequest)
        }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 行为埋点上报
     */
    suspend fun behaviorAdd(request: BehaviorAddRequest): String? {
        val result = this.requestIO {
            this.adApiService.behaviorAdd(request)
        }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * by lazy defers building the Retrofit service until the first request, even though the
     * property is declared after the methods that use it.
     */
    private val adApiService:AdApiService by lazy {
        RetrofitConfig.createService(AdApiService::class.java)
    }
}
