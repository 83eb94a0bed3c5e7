/*
 * Wraps each earn-page endpoint of WangZhuanApiService in one suspend function that returns the
 * unwrapped data or null. Every public method passes a single service call to call, which runs it
 * through BaseRepository's requestIO, handleResult and checkResponse in that order. The service is
 * built by RetrofitConfig on first use and shared by all methods. Callers must invoke these
 * functions from a coroutine.
 */
package com.quatetia.seeplusearn.data.repository

import com.quatetia.seeplusearn.common.base.BaseRepository
import com.quatetia.seeplusearn.data.api.ExchangeDoubleRequest
import com.quatetia.seeplusearn.data.api.ExtraTaskClaimRequest
import com.quatetia.seeplusearn.data.api.RedPacketGrabRequest
import com.quatetia.seeplusearn.data.api.SignInClaimRequest
import com.quatetia.seeplusearn.data.api.WangZhuanApiService
import com.quatetia.seeplusearn.data.api.config.RetrofitConfig
import com.quatetia.seeplusearn.data.model.remote.BaseResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.BoxPageNameResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.CoinDoubleConfirmVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.CoinDoubleRewardVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.CoinExchangeResultVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.ExtraTaskClaimResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.RedPacketGrabResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.SignInClaimResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.WangZhuanProfileResponse
import retrofit2.Response

/**
 * @Description: 赚钱页相关请求
 */
class WangZhuanRepository : BaseRepository() {

    /**
     * Lazy, so the Retrofit service is created on the first request rather than at construction;
     * later calls reuse the same instance.
     */
    private val wangZhuanApiService: WangZhuanApiService by lazy {
        RetrofitConfig.createService(WangZhuanApiService::class.java)
    }

    /** 请求 → 校验 HTTP 码 → 校验业务码，返回 data */
    private suspend fun <T> call(block: suspend () -> Response<BaseResponse<T>>): T? {
        // The lambda is not run here but handed to requestIO. handleResult yields a Response, and
        // its code, message and body go to checkResponse. That T? result is what every public
        // method returns.
        val response = this.handleResult(this.requestIO(block))
        return this.checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun profile(): WangZhuanProfileResponse? = call { wangZhuanApiService.profile() }

    suspend fun signInClaim(req: SignInClaimRequest): SignInClaimResponse? =
        call { wangZhuanApiService.signInClaim(req) }

    suspend fun grabRedPacket(req: RedPacketGrabRequest): RedPacketGrabResponse? =
        call { wangZhuanApiService.grabRedPacket(req) }

    suspend fun exchange(): CoinExchangeResultVO? = call { wangZhuanApiService.exchange() }

    suspend fun exchangeDoubleReward(req: ExchangeDoubleRequest): CoinDoubleRewardVO? =
        call { wangZhuanApiService.exchangeDoubleReward(req) }

    suspend fun exchangeDoubleConfirm(req: ExchangeDoubleRequest): CoinDoubleConfirmVO? =
        call { wangZhuanApiService.exchangeDoubleConfirm(req) }

    suspend fun claimExtraTask(req: ExtraTaskClaimRequest): ExtraTaskClaimResponse? =
        call { wangZhuanApiService.claimExtraTask(req) }

    suspend fun boxPageName(): BoxPageNameResponse? = call { wangZhuanApiService.boxPageName() }
}
