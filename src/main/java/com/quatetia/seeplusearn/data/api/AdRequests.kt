package com.quatetia.seeplusearn.data.api

/** 广告配置请求 */
data class AdConfigRequest(val channel: String, val appName: String, val packageName: String)

/** 激励奖励服务器回调 */
data class ServerCallbackRequest(val price: String, val source: String)

/** 广告事件上报 */
data class SyncAdRecordRequest(
    val groupId: String,
    val sourceId: String,
    val adType: String,
    val price: String,
    val dspName: String,
    val adBehavior: String,
    val ecpm: String,
    val packageName: String,
    val requestId: String,
    val triggerPoint: String,
    val isPreAd: Boolean,
    val num: Int,
    val reachedLimit: String
)

/** 行为埋点上报 */
data class BehaviorAddRequest(
    val triggerKey: String,
    val operationType: String,
    val operationResult: String,
    val pageKey: String,
    val componentId: String,
    val pagePosition: String,
    val beans: String,
    val extraJson: String,
    val remark: String
)
