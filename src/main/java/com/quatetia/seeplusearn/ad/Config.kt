package com.quatetia.seeplusearn.ad

import com.quatetia.seeplusearn.data.model.remote.system.AllConfigData

/**
 * 广告 SDK 配置：getAllConfiguration 的 sys.ad，初始化 SDK 与加载广告时使用
 */
object Config {
    /** 广告配置 id（广告加载时作为广告位 id） */
    var adId: String? = null
        private set

    /** 广告 SDK 的应用 id */
    var appId: String? = null
        private set

    fun setAdConfig(ad: AllConfigData.AdConfig) {
        adId = ad.id
        appId = ad.appId
    }
}
