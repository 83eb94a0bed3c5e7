package com.quatetia.seeplusearn.common.constants

/**
 * 行为触发枚举
 * @description 定义APP中需要记录的用户行为类型
 */
enum class BehaviorTrigger(val value: String, val desc: String) {
    /**
     * 加载页开屏
     */
    LOAD_SPLASH("loadSplashShort", "加载页开屏"),

    /**
     * 展示前置图
     */
    VIDEO_HOME_FRONT_SHOW("videoHomeFrontShow", "展示前置图"),

    /**
     * 进入前置广告页
     */
    VIDEO_USER_INTRO_PRE_AD_PAGE("videoUserIntoPreAdPage", "进入前置广告页"),

    /**
     * 新人首次赠送金币弹窗
     */
    NEW_USER_GIFT("newUserGift", "新人首次赠送金币弹窗"),

    /**
     * 每日签到弹窗 - 曝光
     */
    DAILY_SIGN_EXPOSE("dailySignInExpose", "每日签到弹窗 - 曝光"),

    /**
     * 每日签到弹窗 - 立即签到
     */
    DAILY_SIGN_DO("dailySignInDo", "每日签到弹窗 - 立即签到"),

    /**
     * 每日签到弹窗 - 关闭
     */
    DAILY_SIGN_CLOSE("dailySignInClose", "每日签到弹窗 - 关闭"),

    /**
     * 影视 - 特殊标签点击
     */
    FILM_SPECIAL_TAG("filmSpecialTag", "影视特殊标签点击"),

    /**
     * 影视 - 搜索发起
     */
    SEARCH_INITIATE("searchInitiate", "影视搜索发起"),

    /**
     * 影视 - 搜索解锁弹窗 - 曝光
     */
    SEARCH_UNLOCK_EXPOSE("searchUnlockExpose", "影视搜索解锁弹窗 - 曝光"),

    /**
     * 影视 - 搜索解锁弹窗 - 解锁成功
     */
    SEARCH_UNLOCK_SUCCESS("searchUnlockSuccess", "影视搜索解锁弹窗 - 解锁成功"),

    /**
     * 影视 - 搜索解锁弹窗 - 关闭
     */
    SEARCH_UNLOCK_CLOSE("searchUnlockClose", "影视搜索解锁弹窗 - 关闭"),

    /**
     * 影视 - 搜索解锁弹窗 - 自动解锁
     */
    SEARCH_UNLOCK_AUTO("searchUnlockAuto", "影视搜索解锁弹窗 - 自动解锁"),

    /**
     * 影视 - 搜索翻倍弹窗 - 曝光
     */
    SEARCH_DOUBLE_SHOW("searchDoubleShow", "影视搜索翻倍弹窗曝光"),

    /**
     * 影视 - 搜索翻倍弹窗 - 关闭
     */
    SEARCH_DOUBLE_CLOSE("searchDoubleClose", "影视搜索翻倍弹窗关闭"),

    /**
     * 影视 - 搜索翻倍弹窗 - 点击翻倍
     */
    SEARCH_DOUBLE_CLICK("searchDoubleClick", "影视搜索翻倍弹窗点击翻倍"),

    /**
     * 影视 - 搜索翻倍弹窗 - 翻倍成功
     */
    SEARCH_DOUBLE_SUCCESS("searchDoubleSuccess", "影视搜索翻倍弹窗翻倍成功"),

    /**
     * 播放前解锁弹窗 - 曝光
     */
    PRE_PLAY_UNLOCK_EXPOSE("prePlayUnlockExpose", "播放前解锁弹窗 - 曝光"),

    /**
     * 播放前解锁弹窗 - 解锁成功
     */
    PRE_PLAY_UNLOCK_SUCCESS("prePlayUnlockSuccess", "播放前解锁弹窗 - 解锁成功"),

    /**
     * 播放前解锁弹窗 - 关闭
     */
    PRE_PLAY_UNLOCK_CLOSE("prePlayUnlockClose", "播放前解锁弹窗 - 关闭"),

    /**
     * 播放前解锁弹窗 - 自动解锁
     */
    PRE_PLAY_UNLOCK_AUTO("prePlayUnlockAuto", "播放前解锁弹窗 - 自动解锁"),

    /**
     * 结尾解锁弹窗 - 曝光
     */
    END_UNLOCK_EXPOSE("endUnlockExpose", "结尾解锁弹窗 - 曝光"),

    /**
     * 结尾解锁弹窗 - 解锁成功
     */
    END_UNLOCK_SUCCESS("endUnlockSuccess", "结尾解锁弹窗 - 解锁成功"),

    /**
     * 结尾解锁弹窗 - 关闭
     */
    END_UNLOCK_CLOSE("endUnlockClose", "结尾解锁弹窗 - 关闭"),

    /**
     * 结尾解锁弹窗 - 自动解锁
     */
    END_UNLOCK_AUTO("endUnlockAuto", "结尾解锁弹窗 - 自动解锁"),

    /**
     * 结尾解锁翻倍弹窗 - 曝光
     */
    END_UNLOCK_DOUBLE_SHOW("endUnlockDoubleShow", "结尾解锁翻倍弹窗曝光"),

    /**
     * 结尾解锁翻倍弹窗 - 关闭
     */
    END_UNLOCK_DOUBLE_CLOSE("endUnlockDoubleClose", "结尾解锁翻倍弹窗关闭"),

    /**
     * 结尾解锁翻倍弹窗 - 点击翻倍
     */
    END_UNLOCK_DOUBLE_CLICK("endUnlockDoubleClick", "结尾解锁翻倍弹窗点击翻倍"),

    /**
     * 结尾解锁翻倍弹窗 - 翻倍成功
     */
    END_UNLOCK_DOUBLE_SUCCESS("endUnlockDoubleSuccess", "结尾解锁翻倍弹窗翻倍成功"),

    /**
     * 短视频首页横幅 - 曝光
     */
    HOME_BANNER_SHOW("homeBannerShow", "短视频首页横幅 - 曝光"),

    /**
     * 短视频首页横幅 - 点击
     */
    HOME_BANNER_CLICK("homeBannerClick", "短视频首页横幅 - 点击"),

    /**
     * 短视频首页横幅 - 关闭
     */
    HOME_BANNER_CLOSE("homeBannerClose", "短视频首页横幅 - 关闭"),

    /**
     * 小宝箱弹窗 - 曝光
     */
    SMALL_BOX_SHOW("smallBoxShow", "小宝箱触发弹窗 - 曝光"),

    /**
     * 小宝箱弹窗 - 领取奖励
     */
    SMALL_BOX_CLICK("smallBoxClick", "小宝箱触发弹窗 - 领取奖励"),

    /**
     * 小宝箱弹窗 - 领取成功
     */
    SMALL_BOX_CLAIM("smallBoxClaim", "小宝箱触发弹窗 - 领取成功"),

    /**
     * 小宝箱翻倍弹窗
     */
    SMALL_BOX_DOUBLE_SHOW("smallBoxDoubleShow", "小宝箱翻倍弹窗"),

    /**
     * 小宝箱翻倍弹窗 - 点击翻倍
     */
    SMALL_BOX_DOUBLE_CLICK("smallBoxDoubleClick", "小宝箱立即翻倍"),

    /**
     * 小宝箱翻倍弹窗 - 翻倍成功
     */
    SMALL_BOX_DOUBLE_SUCCESS("smallBoxDoubleSuccess", "小宝箱翻倍成功"),

    /**
     * 小宝箱翻倍弹窗 - 关闭
     */
    SMALL_BOX_DOUBLE_CLOSE("smallBoxDoubleClose", "小宝箱翻倍关闭"),

    /**
     * 大宝箱弹窗 - 曝光
     */
    BIG_BOX_SHOW("bigBoxShow", "大宝箱触发弹窗 - 曝光"),

    /**
     * 大宝箱弹窗 - 立即领取
     */
    BIG_BOX_CLICK("bigBoxClick", "大宝箱触发弹窗 - 立即领取"),

    /**
     * 大宝箱弹窗 - 领取成功
     */
    BIG_BOX_CLAIM("bigBoxClaim", "大宝箱触发弹窗 - 领取成功"),

    /**
     * 大宝箱翻倍弹窗
     */
    BIG_BOX_DOUBLE_SHOW("bigBoxDoubleShow", "大宝箱翻倍弹窗"),

    /**
     * 大宝箱翻倍弹窗 - 点击翻倍
     */
    BIG_BOX_DOUBLE_CLICK("bigBoxDoubleClick", "大宝箱立即翻倍"),

    /**
     * 大宝箱翻倍弹窗 - 翻倍成功
     */
    BIG_BOX_DOUBLE_SUCCESS("bigBoxDoubleSuccess", "大宝箱翻倍成功"),

    /**
     * 大宝箱关闭放弃
     */
    BIG_BOX_CLOSE("bigBoxClose", "大宝箱关闭放弃"),

    /**
     * 连续抢红包 - 去抢红包点击
     */
    RED_PACKET_CLICK("redPacketClick", "连续抢红包-去抢红包点击"),

    /**
     * 抢红包奖励到账
     */
    RED_PACKET_ARRIVED("redPacketArrived", "抢红包奖励到账"),

    /**
     * 额外奖励任务 - 去完成
     */
    TASK_GO_COMPLETE("taskGoComplete", "额外奖励任务-去完成点击"),

    /**
     * 额外奖励任务 - 待领取
     */
    TASK_CLAIMABLE("taskClaimable", "额外奖励任务-待领取"),

    /**
     * 额外奖励任务 - 领取成功
     */
    TASK_CLAIM_SUCCESS("taskClaimSuccess", "额外奖励任务-领取成功"),

    /**
     * 金币兑换 - 金币兑换弹窗
     */
    COIN_EXCHANGE_SHOW("coinExchangeShow", "金币兑换弹窗-曝光"),

    /**
     * 金币兑换 - 立即兑换
     */
    COIN_EXCHANGE_CLICK("coinExchangeClick", "金币兑换-立即兑换"),

    /**
     * 金币兑换 - 兑换成功
     */
    COIN_EXCHANGE_SUCCESS("coinExchangeSuccess", "金币兑换-兑换成功"),

    /**
     * 金币兑换 - 兑换失败
     */
    COIN_EXCHANGE_FAIL("coinExchangeFail", "金币兑换-兑换失败"),

    /**
     * 提现按钮点击
     */
    WITHDRAW_CLICK("withdrawClick", "提现按钮点击"),

    /**
     * 退出挽留弹窗 - 曝光
     */
    EXIT_RETENTION_SHOW("exitRetentionShow", "退出挽留弹窗-曝光"),

    /**
     * 退出挽留弹窗 - 继续观看
     */
    EXIT_CONTINUE_WATCHING("exitContinueWatching", "退出挽留弹窗-继续观看"),

    /**
     * 退出挽留弹窗 - 遗憾离开
     */
    EXIT_REGRET_LEAVE("exitRegretLeave", "退出挽留弹窗-遗憾离开"),

    /**
     * 投屏/弹幕解锁弹窗 - 曝光
     */
    TOUPING_EXPOSE("toupingExpose", "投屏/弹幕解锁弹窗-曝光"),

    /**
     * 投屏/弹幕解锁弹窗 - 单次解锁点击
     */
    TOUPING_SINGLE_CLICK("toupingSingleClick", "投屏/弹幕解锁弹窗-单次解锁点击"),

    /**
     * 投屏/弹幕解锁弹窗 - 不限次解锁点击
     */
    TOUPING_DAYS_CLICK("toupingDaysClick", "投屏/弹幕解锁弹窗-不限次解锁点击"),

    /**
     * 投屏/弹幕解锁弹窗 - 解锁成功
     */
    TOUPING_UNLOCK_SUCCESS("toupingUnlockSuccess", "投屏/弹幕解锁弹窗-解锁成功"),

    /**
     * 投屏/弹幕解锁弹窗 - 关闭
     */
    TOUPING_CLOSE("toupingClose", "投屏/弹幕解锁弹窗-关闭"),

    /**
     * 网络线路弹窗 - 曝光
     */
    NETWORK_LINE_EXPOSE("networkLineExpose", "网络线路弹窗-曝光"),

    /**
     * 网络线路弹窗 - 特殊线路点击
     */
    NETWORK_LINE_SPECIAL_CLICK("networkLineSpecialClick", "网络线路弹窗-特殊线路点击"),

    /**
     * 网络线路弹窗 - VIP线路点击
     */
    NETWORK_LINE_VIP_CLICK("networkLineVipClick", "网络线路弹窗-VIP线路点击"),

    /**
     * 网络线路弹窗 - 切换成功
     */
    NETWORK_LINE_SUCCESS("networkLineSuccess", "网络线路弹窗-切换成功"),

    /**
     * 网络线路弹窗 - 关闭
     */
    NETWORK_LINE_CLOSE("networkLineClose", "网络线路弹窗-关闭"),

    /**
     * 搜索无结果弹窗 - 曝光
     */
    SEARCH_NO_RESULT_EXPOSE("searchNoResultExpose", "搜索无结果弹窗-曝光"),

    /**
     * 搜索无结果弹窗 - 看广告点击
     */
    SEARCH_NO_RESULT_WATCH_CLICK("searchNoResultWatchClick", "搜索无结果弹窗-看广告点击"),

    /**
     * 搜索无结果弹窗 - 去切换点击
     */
    SEARCH_NO_RESULT_SWITCH_CLICK("searchNoResultSwitchClick", "搜索无结果弹窗-去切换点击"),

    /**
     * 搜索无结果弹窗 - 广告完成
     */
    SEARCH_NO_RESULT_SUCCESS("searchNoResultSuccess", "搜索无结果弹窗-广告完成"),

    /**
     * 搜索无结果弹窗 - 关闭
     */
    SEARCH_NO_RESULT_CLOSE("searchNoResultClose", "搜索无结果弹窗-关闭"),

    /**
     * 换源解锁弹窗 - 曝光
     */
    SOURCE_UNLOCK_EXPOSE("sourceUnlockExpose", "换源解锁弹窗-曝光"),

    /**
     * 换源解锁弹窗 - 解锁一个点击
     */
    SOURCE_UNLOCK_ONE_CLICK("sourceUnlockOneClick", "换源解锁弹窗-解锁一个点击"),

    /**
     * 换源解锁弹窗 - 解锁全部点击
     */
    SOURCE_UNLOCK_ALL_CLICK("sourceUnlockAllClick", "换源解锁弹窗-解锁全部点击"),

    /**
     * 换源解锁弹窗 - 关闭
     */
    SOURCE_UNLOCK_CLOSE("sourceUnlockClose", "换源解锁弹窗-关闭"),

    /**
     * 敏感页解锁弹窗 - 曝光
     */
    SENSITIVE_EXPOSE("sensitiveExpose", "敏感页解锁弹窗-曝光"),

    /**
     * 敏感页解锁弹窗 - 去观看点击
     */
    SENSITIVE_GO_WATCH_CLICK("sensitiveGoWatchClick", "敏感页解锁弹窗-去观看点击"),

    /**
     * 敏感页解锁弹窗 - 解锁成功
     */
    SENSITIVE_UNLOCK_SUCCESS("sensitiveUnlockSuccess", "敏感页解锁弹窗-解锁成功"),

    /**
     * 敏感页解锁弹窗 - 关闭
     */
    SENSITIVE_CLOSE("sensitiveClose", "敏感页解锁弹窗-关闭"),

    /**
     * 下载提醒弹窗 - 曝光
     */
    DOWNLOAD_REMINDER_EXPOSE("downloadReminderExpose", "下载提醒弹窗-曝光"),

    /**
     * 下载提醒弹窗 - 立即加速点击
     */
    DOWNLOAD_ACCELERATE_CLICK("downloadAccelerateClick", "下载提醒弹窗-立即加速点击"),

    /**
     * 下载提醒弹窗 - 加速解锁成功
     */
    DOWNLOAD_ACCELERATE_SUCCESS("downloadAccelerateSuccess", "下载提醒弹窗-加速解锁成功"),

    /**
     * 下载提醒弹窗 - 狠心离开点击
     */
    DOWNLOAD_REMINDER_LEAVE("downloadReminderLeave", "下载提醒弹窗-狠心离开点击"),

    /**
     * 特殊标签解锁弹窗 - 曝光
     */
    SPECIAL_TAG_UNLOCK_EXPOSE("specialTagUnlockExpose", "特殊标签解锁弹窗-曝光"),

    /**
     * 特殊标签解锁弹窗 - 立即解锁点击
     */
    SPECIAL_TAG_UNLOCK_CLICK("specialTagUnlockClick", "特殊标签解锁弹窗-立即解锁点击"),

    /**
     * 特殊标签解锁弹窗 - 解锁成功
     */
    SPECIAL_TAG_UNLOCK_SUCCESS("specialTagUnlockSuccess", "特殊标签解锁弹窗-解锁成功"),

    /**
     * 特殊标签解锁弹窗 - 关闭
     */
    SPECIAL_TAG_UNLOCK_CLOSE("specialTagUnlockClose", "特殊标签解锁弹窗-关闭"),

    /**
     * 首页预约弹窗 - 曝光
     */
    APPOINTMENT_EXPOSE("appointmentExpose", "首页预约弹窗-曝光"),

    /**
     * 首页预约弹窗 - 立即预约点击
     */
    APPOINTMENT_CLICK("appointmentClick", "首页预约弹窗-立即预约点击"),

    /**
     * 首页预约弹窗 - 关闭
     */
    APPOINTMENT_CLOSE("appointmentClose", "首页预约弹窗-关闭"),

    /**
     * 风险设备弹窗 - 曝光
     */
    RISK_NOTICE_EXPOSE("riskNoticeExpose", "风险设备弹窗-曝光"),

    /**
     * 风险设备弹窗 - 进入社区点击
     */
    RISK_NOTICE_COMMUNITY_CLICK("riskNoticeCommunityClick", "风险设备弹窗-进入社区点击"),

    /**
     * 风险设备弹窗 - 更换设备点击
     */
    RISK_NOTICE_EXIT_CLICK("riskNoticeExitClick", "风险设备弹窗-更换设备点击"),

    /**
     * 影视页底部导流入口 - 曝光
     */
    JUMP_BOTTOM_EXPOSE("jumpBottomExpose", "影视页底部导流入口-曝光"),

    /**
     * 影视页底部导流入口 - 点击
     */
    JUMP_BOTTOM_CLICK("jumpBottomClick", "影视页底部导流入口-点击"),

    /**
     * 影视页底部导流入口 - 跳转成功
     */
    JUMP_BOTTOM_SUCCESS("jumpBottomSuccess", "影视页底部导流入口-跳转成功"),

    /**
     * 影视页底部导流入口 - 跳转失败
     */
    JUMP_BOTTOM_FAIL("jumpBottomFail", "影视页底部导流入口-跳转失败"),

    /**
     * 挽留跳转弹窗 - 曝光
     */
    RETAIN_JUMP_EXPOSE("retainJumpExpose", "挽留跳转弹窗-曝光"),

    /**
     * 挽留跳转弹窗 - 点击
     */
    RETAIN_JUMP_CLICK("retainJumpClick", "挽留跳转弹窗-点击"),

    /**
     * 挽留跳转弹窗 - 跳转成功
     */
    RETAIN_JUMP_SUCCESS("retainJumpSuccess", "挽留跳转弹窗-跳转成功"),

    /**
     * 挽留跳转弹窗 - 跳转失败
     */
    RETAIN_JUMP_FAIL("retainJumpFail", "挽留跳转弹窗-跳转失败"),

    /**
     * 挽留跳转弹窗 - 关闭
     */
    RETAIN_JUMP_CLOSE("retainJumpClose", "挽留跳转弹窗-关闭"),

    /**
     * 退出挽留弹窗 - 曝光
     */
    RETAIN_APP_EXPOSE("retainAppExpose", "退出挽留弹窗-曝光"),

    /**
     * 退出挽留弹窗 - 点击
     */
    RETAIN_APP_CLICK("retainAppClick", "退出挽留弹窗-点击"),

    /**
     * 退出挽留弹窗 - 跳转成功
     */
    RETAIN_APP_SUCCESS("retainAppSuccess", "退出挽留弹窗-跳转成功"),

    /**
     * 退出挽留弹窗 - 跳转失败
     */
    RETAIN_APP_FAIL("retainAppFail", "退出挽留弹窗-跳转失败"),

    /**
     * 退出挽留弹窗 - 关闭
     */
    RETAIN_APP_CLOSE("retainAppClose", "退出挽留弹窗-关闭");

    /**
     * Maps a recorded behavior string back to its constant. The strings in value do not always
     * match the constant names. For example, LOAD_SPLASH carries "loadSplashShort" and
     * VIDEO_USER_INTRO_PRE_AD_PAGE carries "videoUserIntoPreAdPage", so Enum.valueOf or name-based
     * matching cannot replace this lookup. Renaming a constant leaves this mapping intact, but
     * editing a value string changes which inputs resolve and to what.
     */
    companion object {
        /**
         * 根据value获取对应的枚举
         */
        fun fromValue(value: String): BehaviorTrigger? {
            // The comparison is exact and case-sensitive. "LoadSplashShort", a string with
            // surrounding spaces, an empty string or any value not declared above all yield null,
            // so callers must handle null rather than assume a match. The search walks entries in
            // declaration order and stops at the first hit, so if two constants ever shared a
            // value, only the earlier one could be returned. Each call is a linear pass over all
            // constants, and nothing is cached between calls. The desc strings are not unique:
            // EXIT_RETENTION_SHOW and RETAIN_APP_EXPOSE both read "退出挽留弹窗-曝光", so desc cannot
            // serve as a lookup key in place of value.
            return entries.find { it.value == value }
        }
    }
}
