package com.quatetia.seeplusearn.ad

/**
 * 广告触发点
 * @description value 作为广告上报的 triggerPoint，插页的 value 也是页面插页配置里的 pageCode / code
 */
enum class AdTrigger(val value: String) {
    /** 前置广告页 - 激励视频 */
    OUT_REWARDED("outRewarded"),

    /** 短视频首页 - 顶部 banner */
    HOME_BANNER("homeBanner"),

    /** 短视频首页 - 离开时插页 */
    SHORT_VIDEO_INTERS("shortVideo"),

    /** 轮播封面去搜索 - 激励视频 */
    COVER_TO_SEARCH("coverToSearch"),

    /** 搜索页 - 底部 banner */
    SELECT_BOTTOM("selectBottom"),

    /** 搜索页 - 插页 */
    VIDEO_SEARCH_INTERS("videoSelect"),

    /** 搜索页 - 提示弹窗底部 banner */
    SELECT_DIALOG_BOTTOM("selectDialogBottom"),

    /** 搜索页 - 解锁片源激励视频 */
    SOURCE_UNLOCK_REWARDED("sourceUnlockRewarded"),

    /** 搜索页 - 解锁搜索激励视频 */
    SEARCH_UNLOCK("searchUnlock"),

    /** 搜索页 - 搜索金币翻倍激励视频 */
    SEARCH_UNLOCK_DOUBLE("searchUnlockDouble"),

    /** 搜索无结果弹窗 - 激励视频 */
    SEARCH_NO_RESULT_REWARDED("searchNoResultRewarded"),

    /** 下载提醒弹窗 - 加速激励视频 */
    VIDEO_DOWNLOAD_REWARDED("videoDownloadRewarded"),

    /** 赚钱页 - 新人签到激励视频 */
    NEWBIE_SIGN_IN("newbieSignIn"),

    /** 赚钱页 - 抢红包激励视频 */
    RED_PACKET_GRAB("redPacketGrab"),

    /** 赚钱页 - 金币兑换翻倍激励视频 */
    COIN_EXCHANGE_REWARD("coinExchangeReward"),

    /** 赚钱页 - 翻倍确认激励视频 */
    COIN_EXCHANGE_REWARD_DOUBLE("coinExchangeRewardDouble")
}
