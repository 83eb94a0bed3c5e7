/*
 * Drives the startup requests: configuration, token validation, device-identity login, app-open
 * reporting and user info. Each method launches one request and publishes to its own LiveData.
 * Failures are only logged, so an observer of a failed request receives nothing. Some steps also
 * write shared state: ad and system info into AppDataManager, the token through SpUtil, and the
 * user into App.instance.
 */
package com.quatetia.seeplusearn.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.common.DeviceIDManager
import com.quatetia.seeplusearn.common.base.BaseViewModel
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.system.AllConfigData
import com.quatetia.seeplusearn.data.model.remote.system.OpenAppData
import com.quatetia.seeplusearn.data.model.remote.user.UserInfoData
import com.quatetia.seeplusearn.data.repository.SystemRepository
import com.quatetia.seeplusearn.data.repository.UserRepository

/**
 * @Description: 启动页：配置加载、登录、用户信息
 */
class SplashViewModel : BaseViewModel() {
    private val TAG = "SplashViewModel"

    private val systemRepository = SystemRepository()
    private val userRepository = UserRepository()

    /** 全局配置，只在配置与系统信息都成功后发出 */
    val allConfigResult = MutableLiveData<AllConfigData>()

    /** token 校验结果，"false" 表示需要重新登录 */
    val loginValidResult = MutableLiveData<String>()

    /** 登录成功后的 token */
    val loginResult = MutableLiveData<String>()

    val userInfoResult = MutableLiveData<UserInfoData>()

    val openAppResult = MutableLiveData<OpenAppData?>()

    /**
     * 行为上报，转给全局 AdsViewModel
     */
    fun behaviorAdd(
        triggerKey: String, operationType: String, operationResult: String,
        pageKey: String, componentId: String, pagePosition: String,
        beans: String, extraJson: String, remark: String
    ) {
        // Only forwards; building the request and handling its failure happen in AdsViewModel.
        App.adsViewModel.behaviorAdd(
            triggerKey, operationType, operationResult, pageKey, componentId, pagePosition, beans, extraJson, remark
        )
    }

    /**
     * 加载全局配置，并缓存前置广告配置与系统信息；失败时不发出结果（页面 onResume 时重试）
     */
    fun loadAllConfiguration() {
        // 通用跳转配置（挽留弹窗用）随配置一起加载，失败只记日志，不影响启动
        launchRequestGlobalSilent { systemRepository.commonJumpConfig() }
        // A null configuration is turned into an exception, so it takes the error path and
        // allConfigResult is not set.
        launchRequest({
            val config = systemRepository.getAllConfiguration() ?: throw IllegalStateException("配置为空")
            // Ad data is cached before system info is requested. If loadingInitialSystemInfo
            // throws, allConfigResult is not set even though the ad data is already cached. A null
            // system info only skips its own caching.
            config.advertisement?.let { AppDataManager.setAdData(it) }
            systemRepository.loadingInitialSystemInfo()?.let { AppDataManager.setSystemInfoData(it) }
            allConfigResult.value = config
        }, onError = {
            LogUtil.e(TAG, "loadAllConfiguration error: $it")
        })
    }

    /**
     * 校验本地 token
     */
    fun loginValid() {
        launchRequest({
            // A null response is published as "false", the same as a token that needs a new login.
            loginValidResult.value = userRepository.loginValid() ?: "false"
        }, onError = {
            LogUtil.e(TAG, "loginValid error: $it")
        })
    }

    /**
     * 设备标识登录（OAID/UMID/boxId 取自 DeviceIDManager）
     * @param saveToken 是否保存 token 到本地
     */
    fun loginByIdentity(adId: String, saveToken: Boolean) {
        launchRequest({
            // Missing device ids are sent as empty strings. A null token throws, so loginResult is
            // set only with a real token.
            val token = userRepository.loginByIdentity(
                adId,
                DeviceIDManager.oaid ?: "",
                DeviceIDManager.umid ?: "",
                DeviceIDManager.boxId ?: ""
            ) ?: throw IllegalStateException("token 为空")
            if (saveToken) {
                // Saved through SpUtil under the key "TOKEN", before loginResult fires.
                SpUtil.putString(App.instance, "TOKEN", token)
            }
            loginResult.value = token
        }, onError = {
            LogUtil.e(TAG, "loginByIdentity error: $it")
        })
    }

    /**
     * 打开应用上报
     */
    fun openApp() {
        launchRequest({
            // A null response is published as null too, since openAppResult is nullable.
            openAppResult.value = systemRepository.openApp()
        }, onError = {
            LogUtil.e(TAG, "openApp error: $it")
        })
    }

    /**
     * 拉取用户信息（会员、风控状态）并设置到 App
     */
    fun findUserInfo() {
        launchRequest({
            // A null user returns early, leaving both App.instance.userInfo and userInfoResult
            // unchanged.
            val userInfo = userRepository.userInfo() ?: return@launchRequest
            // The global user is set before the LiveData fires, so observers that read
            // App.instance see the new value.
            App.instance.userInfo = userInfo
            userInfoResult.value = userInfo
        }, onError = {
            LogUtil.e(TAG, "findUserInfo error: $it")
        })
    }
}
