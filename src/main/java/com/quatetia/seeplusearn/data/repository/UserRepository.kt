/*
 * Wraps the user endpoints. Each method sends its call through requestIO, handleResult and
 * checkResponse and returns the payload or null.
 */
package com.quatetia.seeplusearn.data.repository

import com.quatetia.seeplusearn.common.base.BaseRepository
import com.quatetia.seeplusearn.data.api.LoginByIdentityRequest
import com.quatetia.seeplusearn.data.api.UserApiService
import com.quatetia.seeplusearn.data.api.config.RetrofitConfig
import com.quatetia.seeplusearn.data.model.remote.user.UserInfoData

/**
 * @Description: 用户登录与用户信息请求
 */
class UserRepository : BaseRepository() {

    private val userApiService: UserApiService by lazy {
        RetrofitConfig.createService(UserApiService::class.java)
    }

    /**
     * 设备标识登录，返回 token
     */
    suspend fun loginByIdentity(adId: String, oaid: String, umid: String, boxId: String): String? {
        // All four identifiers are Strings passed by position, so their order must match the
        // request's constructor.
        val request = LoginByIdentityRequest(adId, oaid, umid, boxId)
        val result = requestIO { userApiService.loginByIdentity(request) }
        val response = handleResult(result)
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 校验本地 token，"false" 表示需要重新登录
     */
    suspend fun loginValid(): String? {
        // The token being checked is the one RetrofitConfig attaches from storage. The result is a
        // String, and "false" means the token is no longer valid.
        val result = requestIO { userApiService.loginValid() }
        val response = handleResult(result)
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 当前用户信息
     */
    suspend fun userInfo(): UserInfoData? {
        // Identifies the user only by that header token.
        val result = requestIO { userApiService.userInfo() }
        val response = handleResult(result)
        return checkResponse(response.code(), response.message(), response.body())
    }
}
