/*
 * Loads system-wide configuration and reports app events and crashes to the server. Every method
 * follows one sequence: requestIO runs the SystemApiService call, handleResult takes that result,
 * and checkResponse turns the HTTP code, message and body into the returned payload. Only
 * commonJumpConfig writes to AppDataManager; the rest hand their data back to the caller.
 */
package com.quatetia.seeplusearn.data.repository

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.base.BaseRepository
import com.quatetia.seeplusearn.common.utils.CrashInfo
import com.quatetia.seeplusearn.data.api.LoadingInitialSystemInfoRequest
import com.quatetia.seeplusearn.data.api.SystemApiService
import com.quatetia.seeplusearn.data.api.UploadUserErrorLogsRequest
import com.quatetia.seeplusearn.data.api.config.RetrofitConfig
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.system.AllConfigData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData
import com.quatetia.seeplusearn.data.model.remote.system.KuaishouConfigData
import com.quatetia.seeplusearn.data.model.remote.system.OpenAppData
import com.quatetia.seeplusearn.data.model.remote.system.SystemInfoData

/**
 * @Description: 系统配置相关请求
 */
class SystemRepository : BaseRepository() {

    /**
     * Created on first use through RetrofitConfig, which picks the base URL at that moment; the
     * service then keeps that URL for this repository's lifetime.
     */
    private val systemApiService: SystemApiService by lazy {
        RetrofitConfig.createService(SystemApiService::class.java)
    }

    /**
     * 全局配置（广告 SDK 配置 + 前置广告页配置）
     */
    suspend fun getAllConfiguration(): AllConfigData? {
        val result = requestIO { systemApiService.getAllConfiguration() }
        val response = handleResult(result)
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 初始系统信息（用户广告配置、客服配置）
     */
    suspend fun loadingInitialSystemInfo(): SystemInfoData? {
        // The channel and app name come from string resources and the package name from the
        // running app, so the request depends on the build, not on user input.
        val request = LoadingInitialSystemInfoRequest(
            App.instance.resources.getString(R.string.channel),
            App.instance.resources.getString(R.string.app_name),
            App.instance.packageName
        )
        // Unlike commonJumpConfig, this result is returned without being cached here.
        val result = requestIO { systemApiService.loadingInitialSystemInfo(request) }
        val response = handleResult(result)
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 打开应用上报
     */
    suspend fun openApp(): OpenAppData? {
        val result = requestIO { systemApiService.openApp() }
        val response = handleResult(result)
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 快手内容 SDK 配置
     */
    suspend fun kuaishouConfig(): KuaishouConfigData? {
        val result = requestIO { systemApiService.kuaishouConfig() }
        val response = handleResult(result)
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * 通用跳转配置，成功后写入 AppDataManager 缓存
     */
    suspend fun commonJumpConfig(): CommonJumpConfigData? {
        val result = requestIO { systemApiService.commonJumpConfig() }
        val response = handleResult(result)
        val data = checkResponse(response.code(), response.message(), response.body())
        // The cache is written only for non-null data, so a null result leaves any earlier cached
        // value in place.
        data?.let { AppDataManager.setCommonJumpConfigData(it) }
        return data
    }

    /**
     * 崩溃日志上报
     */
    suspend fun uploadUserErrorLogs(info: CrashInfo): String? {
        // The arguments are positional and most of them are Strings, so swapping two still
        // compiles; keep the order of the request's constructor.
        val request = UploadUserErrorLogsRequest(
            info.time,
            info.deviceInfo,
            info.appInfo,
            info.exceptionType,
            info.message,
            info.stackTrace,
            info.threadName
        )
        val result = requestIO { systemApiService.uploadUserErrorLogs(request) }
        val response = handleResult(result)
        return checkResponse(response.code(), response.message(), response.body())
    }
}
