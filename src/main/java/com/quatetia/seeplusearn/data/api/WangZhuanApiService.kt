package com.quatetia.seeplusearn.data.api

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 赚钱页接口
 */
interface WangZhuanApiService {

    /** 首页资料 */
    @GET("wangzhuan/profile")
    suspend fun profile(): Response<BaseResponse<WangZhuanProfileResponse>>

    /** 新人签到领取 */
    @POST("wangzhuan/signIn/claim")
    suspend fun signInClaim(@Body req: SignInClaimRequest): Response<BaseResponse<SignInClaimResponse>>

    /** 抢红包 */
    @POST("wangzhuan/redPacket/grab")
    suspend fun grabRedPacket(@Body req: RedPacketGrabRequest): Response<BaseResponse<RedPacketGrabResponse>>

    /** 全部金币兑换现金 */
    @POST("wangzhuan/exchange")
    suspend fun exchange(): Response<BaseResponse<CoinExchangeResultVO>>

    /** 兑换翻倍奖励 */
    @POST("wangzhuan/exchange/double/reward")
    suspend fun exchangeDoubleReward(@Body req: ExchangeDoubleRequest): Response<BaseResponse<CoinDoubleRewardVO>>

    /** 兑换翻倍确认 */
    @POST("wangzhuan/exchange/double/confirm")
    suspend fun exchangeDoubleConfirm(@Body req: ExchangeDoubleRequest): Response<BaseResponse<CoinDoubleConfirmVO>>

    /** 额外任务领取 */
    @POST("wangzhuan/extraTask/claim")
    suspend fun claimExtraTask(@Body req: ExtraTaskClaimRequest): Response<BaseResponse<ExtraTaskClaimResponse>>

    /** 提现跳转信息 */
    @GET("wangzhuan/boxPageName")
    suspend fun boxPageName(): Response<BaseResponse<BoxPageNameResponse>>
}
