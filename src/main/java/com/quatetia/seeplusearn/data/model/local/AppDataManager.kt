/*
 * Holds three server payloads in memory (ad data, common jump config and system info) and mirrors
 * each to SharedPreferences through SpUtil, so they survive a restart. The public getters read
 * lazily: when the in-memory field is null they load from the cache, and the setters write memory
 * first and then the cache. Most ad-display checks read the private fields directly rather than
 * through the getters. They therefore answer false until getSystemInfoData, getAdData or the
 * matching setter has filled the field in this process. isShowFrontAd also keeps its own cycle
 * start time and view count in SharedPreferences.
 */
package com.quatetia.seeplusearn.data.model.local

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.common.constants.SpConstants
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.model.remote.AdData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData
import com.quatetia.seeplusearn.data.model.remote.system.SystemInfoData

/**
 * 全局数据管理器 - 管理应用运行时的全局数据
 * 使用单例模式，确保数据在应用生命周期内可用
 */
object AppDataManager {
    private const val TAG = "AppDataManager"

    // 缓存键
    private const val KEY_AD_DATA_CACHE = "key_ad_data_cache"
    /**
     * Each payload is stored under its own SharedPreferences key; renaming a key leaves previously
     * cached data unreachable.
     */
    private const val KEY_COMMON_JUMP_CONFIG_CACHE = "key_common_jump_config_data_cache"
    private const val KEY_SYSTEM_INFO_DATA_CACHE = "key_system_info_data_cache"

    /**
     * A null field means either not yet loaded in this process or nothing was cached, and the
     * getters cannot tell the two apart.
     */
    private var _adData: AdData? = null
    private var _commonJumpConfigData: CommonJumpConfigData? = null
    private var _systemInfoData: SystemInfoData? = null

    /**
     * 从缓存加载广告数据
     */
    private fun loadAdDataFromCache(): AdData? {
        // Any exception from reading or deserialising the cache is logged and turned into null, so
        // callers see a failed read the same as an empty cache.
        return try {
            val cache = SpUtil.getObject(
                App.getInstance().applicationContext,
                KEY_AD_DATA_CACHE,
                AdData::class.java
            )
            LogUtil.d(TAG, "AdData loaded from cache: ${cache != null}")
            cache
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to load AdData from cache: ${e.message}")
            null
        }
    }

    /**
     * 从缓存加载跳转配置数据
     */
    private fun loadCommonJumpConfigFromCache(): CommonJumpConfigData? {
        return try {
            val cache = SpUtil.getObject(
                App.getInstance().applicationContext,
                KEY_COMMON_JUMP_CONFIG_CACHE,
                CommonJumpConfigData::class.java
            )
            LogUtil.d(TAG, "CommonJumpConfigData loaded from cache: ${cache != null}")
            cache
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to load CommonJumpConfigData from cache: ${e.message}")
            null
        }
    }

    /**
     * 从缓存加载系统信息数据
     */
    private fun loadSystemInfoDataFromCache(): SystemInfoData? {
        return try {
            val cache = SpUtil.getObject(
                App.getInstance().applicationContext,
                KEY_SYSTEM_INFO_DATA_CACHE,
                SystemInfoData::class.java
            )
            LogUtil.d(TAG, "SystemInfoData loaded from cache: ${cache != null}")
            cache
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to load SystemInfoData from cache: ${e.message}")
            null
        }
    }

    /**
     * 保存广告数据到缓存
     */
    private fun saveAdDataToCache(data: AdData) {
        // A failed write is only logged; the in-memory copy set by the caller stays updated even
        // though the persisted copy does not.
        try {
            SpUtil.putObject(
                App.getInstance().applicationContext,
                KEY_AD_DATA_CACHE,
                data
            )
            LogUtil.d(TAG, "AdData saved to cache")
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to save AdData to cache: ${e.message}")
        }
    }

    /**
     * 保存跳转配置数据到缓存
     */
    private fun saveCommonJumpConfigToCache(data: CommonJumpConfigData) {
        try {
            SpUtil.putObject(
                App.getInstance().applicationContext,
                KEY_COMMON_JUMP_CONFIG_CACHE,
                data
            )
            LogUtil.d(TAG, "CommonJumpConfigData saved to cache")
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to save CommonJumpConfigData to cache: ${e.message}")
        }
    }

    /**
     * 保存系统信息数据到缓存
     */
    private fun saveSystemInfoDataToCache(data: SystemInfoData) {
        try {
            SpUtil.putObject(
                App.getInstance().applicationContext,
                KEY_SYSTEM_INFO_DATA_CACHE,
                data
            )
            LogUtil.d(TAG, "SystemInfoData saved to cache")
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to save SystemInfoData to cache: ${e.message}")
        }
    }

    /**
     * 清空内存中的广告数据（不影响持久化缓存）
     */
    fun clear() {
        // Only the ad data is dropped, and the cached copy remains, so the next getAdData call
        // reloads that same cached value.
        _adData = null
    }

    /**
     * 获取广告数据
     * 优先从内存获取，如果内存为空则从缓存加载
     */
    fun getAdData(): AdData? {
        // If the cache also yields null, the field stays null and every later call reads
        // SharedPreferences again.
        if (_adData == null) {
            _adData = loadAdDataFromCache()
        }
        return _adData
    }

    /**
     * 获取通用跳转配置数据
     * 优先从内存获取，如果内存为空则从缓存加载
     */
    fun getCommonJumpConfigData(): CommonJumpConfigData? {
        if (_commonJumpConfigData == null) {
            _commonJumpConfigData = loadCommonJumpConfigFromCache()
        }
        return _commonJumpConfigData
    }

    /**
     * 获取系统信息数据
     * 优先从内存获取，如果内存为空则从缓存加载
     */
    fun getSystemInfoData(): SystemInfoData? {
        if (_systemInfoData == null) {
            _systemInfoData = loadSystemInfoDataFromCache()
        }
        return _systemInfoData
    }

    // 前插 : 原生（信息流）
    // 原生（信息流）广告是否需要展示
    // isVip传入true，表示vip，false表示普通用
    fun isShowNative(isVip: Boolean): Boolean {
        // The result comes from the chosen tier's feedAdEnabled flag, inverted. With no system
        // info in memory or no config for that tier, the method falls through to false.
        if (isVip) {
            _systemInfoData?.userAdConfigMember?.let {
                return !it.feedAdEnabled
            }
        } else {
            _systemInfoData?.userAdConfigNormal?.let {
                return !it.feedAdEnabled
            }
        }
        return false
    }

    // 前插 : banner
    // banner是否需要展示
    // isVip传入true，表示vip，false表示普通用
    fun isShowBanner(isVip: Boolean): Boolean {
        if (isVip) {
            _systemInfoData?.userAdConfigMember?.let {
                return !it.bannerAdEnabled
            }
        } else {
            _systemInfoData?.userAdConfigNormal?.let {
                return !it.bannerAdEnabled
            }
        }
        return false
    }

    // 前插 : 插页
    // 插页是否需要展示
    // isVip传入true，表示vip，false表示普通用户
    fun isShowGlobalInters(isVip: Boolean): Boolean {
        // Unlike the feed, banner and reward checks, this one returns the tier's
        // pageInterstitialAdEnabled flag as is.
        if (isVip) {
            _systemInfoData?.userAdConfigMember?.let {
                return it.pageInterstitialAdEnabled
            }
        } else {
            _systemInfoData?.userAdConfigNormal?.let {
                return it.pageInterstitialAdEnabled
            }
        }
        return false
    }

    // 前插 : 激励广告
    // 激励广告是否需要展示
    // isVip传入true，表示vip，false表示普通用户
    fun isShowReward(isVip: Boolean): Boolean {
        if (isVip) {
            _systemInfoData?.userAdConfigMember?.let {
                return !it.rewardAdEnabled
            }
        } else {
            _systemInfoData?.userAdConfigNormal?.let {
                return !it.rewardAdEnabled
            }
        }
        return false
    }

    // 前插广告是否需要展示（按周期天数与观看次数限制）
    // isVip传入true，表示vip，false表示普通用户
    fun isShowFrontAd(isVip: Boolean): Boolean {
        // VIP users are checked against the member config and everyone else against the normal
        // config; a missing config means no front ad.
        val config = if (isVip) {
            _systemInfoData?.userAdConfigMember
        } else {
            _systemInfoData?.userAdConfigNormal
        }
        config ?: return false
        // `cycleDays` 与总开关相关，如果此配置无效（例如 <= 0)，则不展示
        val cycleDays = config.cycleDays ?: 0
        val maxRounds = config.cycleRounds ?: 0
        // A missing cycleDays or cycleRounds becomes 0, so either one missing or non-positive
        // turns the front ad off.
        if (cycleDays <= 0 || maxRounds <= 0) {
            return false
        }

        val context = App.getInstance().applicationContext

        val currentTime = System.currentTimeMillis()
        // 从 SharedPreferences 获取周期开始的时间戳和观看计数
        val lastSessionTime = SpUtil.getLong(context, SpConstants.KEY_USER_OPEN_TIME, 0L)
        // For example, with cycleDays 3 and cycleRounds 5, a stored start time of T and a count of
        // 5, a call before T + 259200000 ms returns false. The first call at or after that time
        // instead resets the start to now and the count to 0, and returns true. This method only
        // resets the count and never increments it.
        val viewCount = SpUtil.getInt(context, SpConstants.KEY_USER_LOOK_COUNT, 0)

        // 检查是否已达到观看次数限制
        val reachedCycleCount = viewCount >= maxRounds

        // 如果已过去的天数达到了 `cycleDays`，开始新的周期
        return if (currentTime >= (lastSessionTime + cycleDays * 86400000L)) {
            // 重置计时器和计数器
            SpUtil.putLong(context, SpConstants.KEY_USER_OPEN_TIME, currentTime)
            // The count is reset here, so the reachedCycleCount value computed earlier is ignored
            // on this branch.
            SpUtil.putInt(context, SpConstants.KEY_USER_LOOK_COUNT, 0)
            true // 用户没有达到限制
        } else {
            // 仍在当前周期内，未达到次数限制才展示
            !reachedCycleCount
        }
    }

    // 前插 : 插页广告是否需要在该页面展示
    // isVip传入true，表示vip，false表示普通用
    fun shouldShowIntersAd(position: String, isVip: Boolean): Boolean {
        // An empty position never matches, even if a configured page has an empty pageCode.
        if (position.isEmpty()) {
            return false
        }
        if (isVip) {
            // The match is an exact, case-sensitive comparison of pageCode against position. A
            // null config or null list becomes empty and yields false.
            val list =
                _systemInfoData?.userAdConfigMember?.pageInterstitialPages ?: emptyList()
            LogUtil.d("shouldShowInterstAd", "list: $list")
            LogUtil.d("shouldShowInterstAd", "position: $position")
            return if (list.isEmpty()) {
                false
            } else {
                list.any {
                    it.pageCode == position
                }
            }
        } else {
            val list =
                _systemInfoData?.userAdConfigNormal?.pageInterstitialPages ?: emptyList()
            LogUtil.d("shouldShowInterstAd", "list: $list")
            LogUtil.d("shouldShowInterstAd", "position: $position")
            return if (list.isEmpty()) {
                false
            } else {
                list.any {
                    it.pageCode == position
                }
            }
        }
    }

    // 前插 : 组合插页广告是否需要展示
    fun shouldShowCombineIntersAd(): Boolean {
        // The flag must be exactly the string "1"; any other value, or no ad data in memory, gives
        // false.
        return _adData?.combineInterstitial == "1"
    }

    // 前插 : 指定位置的插页广告是否需要展示
    // isVip传入true，表示vip，false表示普通用
    fun shouldShowSpecialIntersAd(position: String, isVip: Boolean): Boolean {
        if (position.isEmpty()) {
            return false
        }
        if (isVip) {
            val list =
                _systemInfoData?.userAdConfigMember?.interstitialPositionConfig ?: emptyList()
            LogUtil.d("shouldShowSpecialIntersAd", "list: $list")
            LogUtil.d("shouldShowSpecialIntersAd", "position: $position")
            return if (list.isEmpty()) {
                false
            } else {
                list.any {
                    // A position counts only when its code matches and its enabled field is
                    // exactly "1"; a matching entry with any other enabled value is skipped.
                    it.code == position && it.enabled == "1"
                }
            }
        } else {
            val list =
                _systemInfoData?.userAdConfigNormal?.interstitialPositionConfig ?: emptyList()
            LogUtil.d("shouldShowSpecialIntersAd", "list: $list")
            LogUtil.d("shouldShowSpecialIntersAd", "position: $position")
            return if (list.isEmpty()) {
                false
            } else {
                list.any {
                    it.code == position && it.enabled == "1"
                }
            }
        }
    }

    // 前插 : 插页
    // 普通用户的插页是否启用
    fun pageIntersEnable(): Boolean {
        // The normal-user config is read regardless of VIP status. If it is present, the return
        // inside let exits with its flag; otherwise the elvis branch returns false.
        _systemInfoData?.userAdConfigNormal?.let {
            return it.pageInterstitialAdEnabled
        } ?: return false
    }

    // 前插 : 全局插页
    // 普通用户的全局插页是否启用
    fun globalIntersEnable(): Boolean {
        _systemInfoData?.userAdConfigNormal?.let {
            return it.globalInterstitialAdEnabled
        } ?: return false
    }

    /**
     * 设置广告数据
     * 同时更新内存和持久化缓存
     */
    fun setAdData(data: AdData) {
        // Memory is assigned before the cache write, so readers in this process see the new value
        // even if persisting it fails.
        _adData = data
        saveAdDataToCache(data)
    }

    /**
     * 设置通用跳转配置数据
     * 同时更新内存和持久化缓存
     */
    fun setCommonJumpConfigData(data: CommonJumpConfigData) {
        _commonJumpConfigData = data
        saveCommonJumpConfigToCache(data)
    }

    /**
     * 设置系统信息数据
     * 同时更新内存和持久化缓存
     */
    fun setSystemInfoData(data: SystemInfoData) {
        _systemInfoData = data
        saveSystemInfoDataToCache(data)
    }

    /**
     * 判断通用跳转是否启用
     */
    fun isCommonJumpEnabled(): Boolean {
        // This goes through the getter, so unlike the ad checks it can lazy-load the config from
        // cache. Comparing with true maps a null config or null selfEnabled to false.
        return getCommonJumpConfigData()?.selfEnabled == true
    }
}
