/*
 * Fetches the Kuaishou configuration from the backend and pushes its appId and contentId into
 * KsVideoHolder. It then asks KsVideoHolder to initialize the SDK. It publishes the config and the
 * SDK's own init flag as LiveData.
 */
package com.quatetia.seeplusearn.viewmodel

import androidx.lifecycle.MutableLiveData
import com.kwad.sdk.api.KsAdSDK
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.ad.ks.KsVideoHolder
import com.quatetia.seeplusearn.common.base.BaseViewModel
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.data.model.remote.system.KuaishouConfigData
import com.quatetia.seeplusearn.data.repository.SystemRepository

/**
 * 快手内容 SDK 配置与初始化（全局一个：App.ksSdkInitViewModel）
 */
class KsSdkInitViewModel : BaseViewModel() {

    private val TAG = "KsSdkInitViewModel"
    private val systemRepository = SystemRepository()

    /** 快手配置（appId / contentId），后台未配置时为 null（KsVideoHolder 用写死兜底值） */
    val kuaishouConfigResult = MutableLiveData<KuaishouConfigData?>()

    /** 快手 SDK 是否已初始化 */
    val ksInitResult = MutableLiveData<Boolean>()

    /**
     * 拉取后台快手配置，写入 KsVideoHolder 后初始化 SDK
     */
    fun loadKuaishouConfig() {
        // On failure only a log line is written, and neither LiveData changes.
        launchRequest({
            val config = systemRepository.kuaishouConfig()
            LogUtil.d(TAG, "kuaishouConfig>>> $config")
            // Updated before ensureInit so initialization can use the fetched ids. A null config
            // passes null for both.
            KsVideoHolder.updateKuaishouConfig(config?.appId, config?.contentId)
            kuaishouConfigResult.postValue(config)
            KsVideoHolder.ensureInit(App.instance)
            // Publishes the SDK's actual init flag rather than assuming success, so false is
            // posted if ensureInit left the SDK uninitialized.
            ksInitResult.postValue(KsAdSDK.sHasInit.get())
        }, onError = {
            LogUtil.e(TAG, "kuaishouConfig error: $it")
        })
    }
}
