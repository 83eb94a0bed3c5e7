/*
 * Declares the login endpoints and the user info endpoint, plus the request body for identity
 * login. The two calls without a body identify the user only through the token header.
 */
package com.quatetia.seeplusearn.data.api

import com.quatetia.seeplusearn.data.model.remote.BaseResponse
import com.quatetia.seeplusearn.data.model.remote.user.UserInfoData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 用户相关接口，token 由 RetrofitConfig 放在请求头
 */
interface UserApiService {
    /** 设备标识登录，返回 token */
    @POST("user/loginByIdentity")
    suspend fun loginByIdentity(@Body request: LoginByIdentityRequest): Response<BaseResponse<String>>

    /** 校验当前 token，无效时返回 "false" */
    @POST("user/loginValid")
    suspend fun loginValid(): Response<BaseResponse<String>>

    /**
     * Returns the profile of whichever user the current token belongs to.
     */
    @POST("user/userInfo")
    suspend fun userInfo(): Response<BaseResponse<UserInfoData>>
}

/**
 * 设备标识登录请求：oaid 优先，其次 umid
 */
data class LoginByIdentityRequest(
    val adId: String,
    val oaid: String,
    val umid: String,
    val boxId: String
)
