/*
 * Holds the string key names under which app settings and user state are stored in
 * SharedPreferences. Each name maps to one persisted entry, and every value in this object is
 * distinct, so no two settings share a slot.
 */
package com.quatetia.seeplusearn.common.constants

/**
 * SharedPreferences 存储常量键名
 */
object SpConstants {
    /**
     * These keys use lowercase values while most keys below use uppercase. A const val is inlined
     * into callers at compile time. Changing any value also makes entries already written under
     * the old name unreachable.
     */
    const val KEY_LANGUAGE: String = "language"
    const val KEY_THEME_MODE: String = "theme_mode"
    const val KEY_CACHE_TIME: String = "cache_time"
    const val KEY_IS_FIRST_LAUNCH: String = "is_first_launch"
    const val KEY_USER_ID: String = "user_id"
    const val KEY_USER_INFO: String = "user_info"

    //同意协议：PRIVACY_AGREED、试看次数：LOOK_ADS、是否登录：LOGIN、token：TOKEN、会员类型：VIP、风控类型：RISK_STATUS、风控id：RISK_ID
    const val KEY_PRIVACY_AGREED: String = "PRIVACY_AGREED" //同意协议
    const val KEY_LOOK_ADS: String = "LOOK_ADS" ///试看次数
    const val KEY_FIRST_LOOK_ADS: String = "FIRST_LOOK_ADS" ///场景首次试看
    const val KEY_LOGIN: String = "LOGIN"  ////是否登录
    const val KEY_TOKEN: String = "TOKEN"   ////token
    const val KEY_VIP: String = "VIP"  //会员类型
    const val KEY_RISK_STATUS: String = "RISK_STATUS"  //风控类型
    const val KEY_RISK_ID: String = "RISK_ID"  //风控id
    const val BOX_ID: String = "BOX_ID"  //宝箱id

    // 缓存OAID
    const val KEY_CACHED_OAID: String = "KEY_CACHED_OAID"

    // 缓存UMID
    const val KEY_CACHED_UMID: String = "KEY_CACHED_UMID"

    const val KEY_USER_OPEN_TIME: String = "KEY_USER_OPEN_TIME"
    const val KEY_FIRST_GIFT_GRANTED: String = "KEY_FIRST_GIFT_GRANTED"

    const val KEY_USER_LOOK_COUNT: String = "KEY_USER_LOOK_COUNT"
    const val KEY_AD_FREE_END_TIME: String = "KEY_AD_FREE_END_TIME"

    const val KEY_RETAIN_JUMP_DATE: String = "KEY_RETAIN_JUMP_DATE"
    const val KEY_RETAIN_APP_DATE: String = "KEY_RETAIN_APP_DATE"

    const val KEY_AD_FREE_DAILY_DATE: String = "KEY_AD_FREE_DAILY_DATE"
    const val KEY_AD_FREE_DAILY_COUNT: String = "KEY_AD_FREE_DAILY_COUNT"

    //未成年人开关
    const val KEY_YOUNG_MODE_ENABLED: String = "YOUNG_MODE_ENABLED"  //是否开启 true 开启
    /**
     * The key name is all this object defines. Whatever form the stored value takes is decided by
     * the code that reads and writes it.
     */
    const val KEY_YOUNG_MODE_PASSWORD: String = "YOUNG_MODE_PASSWORD"  //密码

    // 应用启动相关
    const val KEY_FIRST_OPEN: String = "KEY_FIRST_OPEN"
    const val KEY_APP_LAUNCH_COUNT: String = "KEY_APP_LAUNCH_COUNT"
    /**
     * The value is "SDK_CONSENT", not "KEY_SDK_CONSENT". A lookup by the constant name would miss
     * it.
     */
    const val KEY_SDK_CONSENT: String = "SDK_CONSENT"
    const val KEY_APPOINTMENT_DATE: String = "KEY_APPOINTMENT_DATE"

    const val KEY_COUPON_TIME: String = "KEY_COUPON_TIME"

    const val KEY_COUPON_SHOW: String = "KEY_COUPON_SHOW"
}
