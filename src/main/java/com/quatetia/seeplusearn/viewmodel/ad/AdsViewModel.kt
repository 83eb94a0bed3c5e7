/*
 * Global reporter that sends behavior events, ad events and reward callbacks to AdRepository. Each
 * method starts a silent global request and returns at once, so callers never receive a result or
 * an error.
 */
package com.quatetia.seeplusearn.viewmodel.ad

import adsdk.AdCallback
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.common.base.BaseViewModel
import com.quatetia.seeplusearn.data.api.BehaviorAddRequest
import com.quatetia.seeplusearn.data.repository.AdRepository

/**
 * 广告与行为上报 ViewModel（全局共享实例为 App.adsViewModel）
 * 所有上报都不等待结果，失败只记日志
 */
class AdsViewModel : BaseViewModel() {
    /**
     * The repository is created on the first report, not when the ViewModel is built.
     */
    private val adRepository by lazy { AdRepository() }

    /**
     * 行为埋点上报
     */
    fun behaviorAdd(
        triggerKey: String,
        operationType: String,
        operationResult: String,
        pageKey: String,
        componentId: String,
        pagePosition: String,
        beans: String,
        extraJson: String,
        remark: String
    ) {
        // The fields are positional and pass through in parameter order, so swapping two string
        // arguments at a call site goes unnoticed.
        val request = BehaviorAddRequest(
            triggerKey, operationType, operationResult, pageKey, componentId, pagePosition, beans, extraJson, remark
        )
        launchRequestGlobalSilent { adRepository.behaviorAdd(request) }
    }

    /**
     * 广告事件上报
     */
    fun syncAdRecord(ad: AdCallback, groupId: String, adBehavior: String, num: Int, isPreAd: Boolean, triggerPoint: String) {
        launchRequestGlobalSilent {
            // Adds the app's own package name, so callers never supply it.
            adRepository.syncAdRecord(ad, groupId, adBehavior, App.instance.packageName, num, isPreAd, triggerPoint)
        }
    }

    /**
     * 激励奖励到账后的服务器回调
     */
    fun serverCallback(price: String, source: String) {
        launchRequestGlobalSilent { adRepository.serverCallback(price, source) }
    }
}
