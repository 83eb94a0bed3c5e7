package com.quatetia.seeplusearn.data.model.remote

/**
 * 前置广告页配置（getAllConfiguration 的 advertisement，也由 AppDataManager 缓存）
 * @param numberOfAds 前置页广告数
 * @param imageJson 前置图
 * @param progressImageJson 进度图
 * @param titleOfAds 标题
 * @param isMinor "0" 表示非未成年模式
 * @param buttonCooldown 按钮冷却（毫秒）
 * @param combineInterstitial "1" 开启组合插页
 */
data class AdData(
    val numberOfAds: Int? = null,
    val imageJson: List<String>? = null,
    val progressImageJson: List<String>? = null,
    val titleOfAds: String? = null,
    val isMinor: String? = null,
    val buttonCooldown: Int? = null,
    val combineInterstitial: String? = null
)
