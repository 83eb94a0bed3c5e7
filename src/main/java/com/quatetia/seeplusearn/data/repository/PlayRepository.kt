/*
 * Exposes the play page calls as suspend functions that return the payload or null. Each one runs
 * the service call through requestIO and passes that result to handleResult. It then returns what
 * checkResponse gives for the response's HTTP code, message and body.
 */
package com.quatetia.seeplusearn.data.repository

import com.quatetia.seeplusearn.common.base.BaseRepository
import com.quatetia.seeplusearn.data.api.PlayApiService
import com.quatetia.seeplusearn.data.api.TreasureClaimRequest
import com.quatetia.seeplusearn.data.api.config.RetrofitConfig
import com.quatetia.seeplusearn.data.model.remote.play.PlayDetailData
import com.quatetia.seeplusearn.data.model.remote.play.TreasureClaimData

/**
 * @Description: 播放页相关请求
 */
class PlayRepository : BaseRepository() {
    /**
     * 播放地址与推荐列表
     */
    suspend fun playDetail(detailLink: String): PlayDetailData? {
        val result = this.requestIO {
            this.playApiService.playDetail(detailLink)
        }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 宝箱领取
     */
    suspend fun treasureClaim(adUniqueId: String): TreasureClaimData? {
        // Per the service contract, each adUniqueId can be claimed only once.
        val result = this.requestIO {
            this.playApiService.treasureClaim(TreasureClaimRequest(adUniqueId))
        }
        val response = this.handleResult(result)
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Created on first use, so it keeps the base URL in effect at that moment.
     */
    private val playApiService: PlayApiService by lazy {
        RetrofitConfig.createService(PlayApiService::class.java)
    }
}
