/*
 * Declares the Retrofit service for the backend's "system/" endpoints: configuration, startup
 * system info, app open and close reports, error and resource-anomaly uploads, version checks and
 * a keyed high/low value lookup. Every method is a suspend call that returns the raw Retrofit
 * Response around a BaseResponse of the endpoint's payload type, so callers must check both the
 * HTTP status and the wrapped body.
 */
package com.quatetia.seeplusearn.data.api

import com.quatetia.seeplusearn.data.model.remote.BaseResponse
import com.quatetia.seeplusearn.data.model.remote.system.AllConfigData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData
import com.quatetia.seeplusearn.data.model.remote.system.HighLowValueConfigData
import com.quatetia.seeplusearn.data.model.remote.system.KuaishouConfigData
import com.quatetia.seeplusearn.data.model.remote.system.OpenAppData
import com.quatetia.seeplusearn.data.model.remote.system.SystemInfoData
import com.quatetia.seeplusearn.data.model.remote.system.SystemUpdataData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SystemApiService {
    /**
     * POST with no body: the request carries only the path, and everything needed comes back in
     * the response.
     */
    @POST("system/getAllConfiguration")
    suspend fun getAllConfiguration(): Response<BaseResponse<AllConfigData>>

    @POST("system/loadingInitialSystemInfo")
    suspend fun loadingInitialSystemInfo(@Body request: LoadingInitialSystemInfoRequest): Response<BaseResponse<SystemInfoData>>

    @POST("system/openApp")
    suspend fun openApp(): Response<BaseResponse<OpenAppData>>

    @POST("system/closeApp")
    suspend fun closeApp(@Body request: CloseAppRequest): Response<BaseResponse<String>>

    @POST("system/kuaishouConfig")
    suspend fun kuaishouConfig(): Response<BaseResponse<KuaishouConfigData>>

    /**
     * One of the two GET endpoints, so nothing is sent in a body.
     */
    @GET("system/commonJumpConfig")
    suspend fun commonJumpConfig(): Response<BaseResponse<CommonJumpConfigData>>

    @POST("system/uploadUserErrorLogs")
    suspend fun uploadUserErrorLogs(@Body request: UploadUserErrorLogsRequest): Response<BaseResponse<String>>

    @POST("system/resourceAnomaly")
    suspend fun resourceAnomaly(@Body request: ResourceAnomalyRequest): Response<BaseResponse<String>>

    @POST("system/versionUpdate")
    suspend fun versionUpdate(@Body request: VersionUpdateRequest): Response<BaseResponse<SystemUpdataData>>

    /**
     * The key argument is sent as a "key" query parameter on the URL, for example "?key=abc",
     * rather than in a body.
     */
    @GET("system/getHighLowValueConfig")
    suspend fun getHighLowValueConfig(@Query("key")key:String): Response<BaseResponse<HighLowValueConfigData>>
}
