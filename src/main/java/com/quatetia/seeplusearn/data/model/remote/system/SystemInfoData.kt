/*
 * Describes the initial system info payload: separate ad settings for member and normal users,
 * customer-service settings and a system block. Every field is nullable or has a default.
 */
package com.quatetia.seeplusearn.data.model.remote.system

/**
 * 初始系统信息（system/loadingInitialSystemInfo），由 AppDataManager 缓存
 */
data class SystemInfoData(
    /** 会员广告配置 */
    val userAdConfigMember: UserAdConfig? = null,
    /** 普通用户广告配置 */
    val userAdConfigNormal: UserAdConfig? = null,
    /** 客服/投诉配置 */
    val complaintConfig: ComplaintConfig? = null,
    val system: SystemConfig? = null
) {
    /** 用户广告配置 */
    data class UserAdConfig(
        val feedAdEnabled: Boolean = false,
        val bannerAdEnabled: Boolean = false,
        val pageInterstitialAdEnabled: Boolean = false,
        val rewardAdEnabled: Boolean = false,
        val globalInterstitialAdEnabled: Boolean = false,
        /** 前插广告周期天数 */
        val cycleDays: Int? = null,
        /** 每个周期最多观看次数 */
        val cycleRounds: Int? = null,
        /** 需要展示插页的页面 */
        val pageInterstitialPages: List<PageInterstitialPage>? = null,
        /** 指定位置的插页开关，enabled 为 "1" 时开启 */
        val interstitialPositionConfig: List<InterstitialPosition>? = null
    )

    /**
     * Names, by pageCode, one page that shows a page interstitial.
     */
    data class PageInterstitialPage(
        val pageCode: String? = null
    )

    /**
     * enabled is a string; only "1" turns the position on, so null or any other value leaves it
     * off.
     */
    data class InterstitialPosition(
        val code: String? = null,
        val enabled: String? = null
    )

    /** 客服配置 */
    data class ComplaintConfig(
        val serviceUrl: String? = null,
        val showCustomerService: Boolean? = null
    )

    /**
     * Holds the manual service address, separate from ComplaintConfig.serviceUrl.
     */
    data class SystemConfig(
        /** 人工客服地址 */
        val artificialUrl: String? = null
    )
}
