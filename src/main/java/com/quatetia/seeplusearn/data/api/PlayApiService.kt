package com.quatetia.seeplusearn.data.api

import com.quatetia.seeplusearn.data.model.remote.BaseResponse
import com.quatetia.seeplusearn.data.model.remote.play.PlayDetailData
import com.quatetia.seeplusearn.data.model.remote.play.TreasureClaimData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 播放页接口
 */
interface PlayApiService {
    /**
     * 根据详情链接获取播放地址与推荐列表
     */
    @GET("play/detail")
    suspend fun playDetail(@Query("detailLink") detailLink: String): Response<BaseResponse<PlayDetailData>>

    /**
     * 看完激励广告后领取宝箱金币，每个广告 ID 只能领取一次
     */
    @POST("play/treasureClaim")
    suspend fun treasureClaim(@Body request: TreasureClaimRequest): Response<BaseResponse<TreasureClaimData>>
}
