/*
 * Application subclass that publishes itself and two app-wide view models through companion
 * lateinit fields assigned in onCreate. Reading the view model fields, isVip, isNoRisk or
 * isVideoTip before onCreate runs throws UninitializedPropertyAccessException. The user flags read
 * the mutable userInfo field, which holds a default UserInfoData until it is replaced. onCreate
 * also installs the crash handler at most once and routes its crash reports to a server upload.
 */
package com.quatetia.seeplusearn

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.common.utils.CrashHandler
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.data.model.remote.user.UserInfoData
import com.quatetia.seeplusearn.data.repository.SystemRepository
import com.quatetia.seeplusearn.viewmodel.KsSdkInitViewModel
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel
import kotlinx.coroutines.runBlocking

/**
 * @Description: Application，持有全局 ViewModel 与当前用户信息
 */
class App : Application() {

    companion object {
        lateinit var instance: App

        /** 与 [instance] 相同，供 Java 风格的调用方使用 */
        @JvmName("requireInstance")
        fun getInstance(): App = instance

        /** 全局广告与行为上报 ViewModel */
        lateinit var adsViewModel: AdsViewModel

        /** 快手 SDK 初始化 ViewModel */
        lateinit var ksSdkInitViewModel: KsSdkInitViewModel

        /** 会员状态来自服务器用户信息 */
        fun isVip(): Boolean = instance.userInfo.vipType > 0

        /** 风控状态：0 表示无风险 */
        val isNoRisk: Boolean
            get() = instance.userInfo.riskStatus == 0

        /** 进入播放页前是否先弹提示 */
        fun isVideoTip(): Boolean = instance.userInfo.videoTip

        /** 从 Context 中取出所属的 Activity，取不到时返回 null */
        fun getActivityFromContext(context: Context): Activity? {
            var ctx: Context? = context
            // Activity is itself a ContextWrapper, so it is tested before unwrapping. The walk
            // stops at the first context that is not a wrapper, which gives null for an
            // application or service context.
            while (ctx is ContextWrapper) {
                if (ctx is Activity) return ctx
                ctx = ctx.baseContext
            }
            return null
        }
    }

    /** 当前登录用户，findUserInfo 成功后更新 */
    var userInfo: UserInfoData = UserInfoData()

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the companion accessors work for everything that runs after this line.
        instance = this
        adsViewModel = AdsViewModel()
        ksSdkInitViewModel = KsSdkInitViewModel()
        // CrashHandler 只能安装一次
        if (Thread.getDefaultUncaughtExceptionHandler() !== CrashHandler.instance) {
            CrashHandler.instance.init(this)
        }
        // 崩溃信息上报服务器
        CrashHandler.instance.crashReportCallback = { crashInfo ->
            runBlocking {
                // runBlocking holds the crashing thread until the upload returns or fails.
                // Failures are caught and logged, so the callback does not throw on top of the
                // crash. The callback is reassigned on every onCreate, unlike the one-time handler
                // install.
                try {
                    SystemRepository().uploadUserErrorLogs(crashInfo)
                } catch (e: Exception) {
                    LogUtil.e("App", "uploadUserErrorLogs failed: ${e.message}")
                }
            }
        }
    }

    /** 初始化广告 SDK */
    fun initADSDK() {
        // AdSdk.init receives whatever Config.setAdConfig last stored as the app id, or null if it
        // has not run yet.
        AdShowManager.initSdk(this)
    }
}
