// Stand-in for the Kuaishou content SDK (com.kwad.sdk.api: KsAdSDK, SdkConfig, KsScene, KsLoadManager), which no
// registry serves. init succeeds for a non-empty app id; loadContentPage gives a page for a positive content id and
// null for 0 or before init; a test sets KsAdSDK.nextNullPages = N to make the next N loads give null.
package com.kwad.sdk.api

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

object KsAdSDK {
    /** 是否已初始化（真 SDK 中为静态字段） */
    @JvmField
    val sHasInit = AtomicBoolean(false)

    /** 测试开关：接下来 N 次 loadContentPage 返回 null */
    @JvmStatic
    var nextNullPages = 0

    private var config: SdkConfig? = null

    @JvmStatic
    fun init(context: Context, config: SdkConfig): Boolean {
        if (config.appId.isEmpty()) return false
        this.config = config
        sHasInit.set(true)
        return true
    }

    @JvmStatic
    fun start() {}

    @JvmStatic
    fun getLoadManager(): KsLoadManager? = if (sHasInit.get()) KsLoadManager else null

    @JvmStatic
    fun getAppId(): String = config?.appId ?: ""

    @JvmStatic
    fun getSDKVersion(): String = "stub-1.0"

    @JvmStatic
    fun isDebugLogEnable(): Boolean = config?.debug == true
}

class SdkConfig private constructor(val appId: String, val appName: String, val debug: Boolean) {
    class Builder {
        private var appId = ""
        private var appName = ""
        private var debug = false
        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String) = apply { this.appName = appName }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun build() = SdkConfig(appId, appName, debug)
    }
}

class KsScene private constructor(val posId: Long) {
    class Builder(private val posId: Long) {
        fun build() = KsScene(posId)
    }
}

object KsLoadManager {
    /** 内容页（短视频 Feed）：未初始化、内容位 id 非正数或测试要求时返回 null */
    fun loadContentPage(scene: KsScene): KsContentPage? {
        if (!KsAdSDK.sHasInit.get() || scene.posId <= 0) return null
        if (KsAdSDK.nextNullPages > 0) {
            KsAdSDK.nextNullPages--
            return null
        }
        return KsContentPage()
    }
}
