package com.quatetia.seeplusearn.data.model.remote.system

import com.quatetia.seeplusearn.data.model.remote.AdData

/**
 * 全局配置（system/getAllConfiguration）
 * sys.ad 交给广告 SDK 配置，advertisement 为前置广告页配置
 */
data class AllConfigData(
    val sys: SysConfig? = null,
    val advertisement: AdData? = null
) {
    /** 系统配置 */
    data class SysConfig(
        val ad: AdConfig? = null
    )

    /**
     * 广告 SDK 配置
     * id 为广告配置 id，登录时上报；appId/appName 为广告 SDK 的应用信息
     */
    data class AdConfig(
        val id: String? = null,
        val appId: String? = null,
        val appName: String? = null
    )
}
