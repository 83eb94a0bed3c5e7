/*
 * Holds three device identifiers. oaid and umid are filled only by successful async fetches. Each
 * fetch runs the blocking lookup on a new named thread and posts the result through mainHandler,
 * so listener callbacks and field writes happen on the main thread. Concurrent calls each fetch,
 * and the last one posted wins. boxId is a random UUID saved in SharedPreferences on first read;
 * an empty stored value counts as absent and is replaced.
 */
package com.quatetia.seeplusearn.common

import com.quaralix.sdk.huya.embedded.kslite.OaidFetcher
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.common.utils.mainHandler
import com.umeng.commonsdk.UMConfigure
import java.util.UUID
import kotlin.concurrent.thread

/**
 * @Description: 设备标识：OAID（内置 SDK）、UMID（友盟）、boxId（本机生成）
 * 异步获取在子线程进行，回调切回主线程
 */
object DeviceIDManager {
    private const val TAG = "DeviceIDManager"

    interface OaidListener {
        fun onSuccess(oaid: String)
        fun onError(errorMsg: String?)
    }

    interface UmidListener {
        fun onSuccess(umid: String)
        fun onError(errorMsg: String?)
    }

    @Volatile
    var oaid: String? = null
        private set

    @Volatile
    var umid: String? = null
        private set

    /** 本机首次生成后保存在 SP，卸载前不变 */
    val boxId: String?
        get() = SpUtil.getString(App.instance, "BOX_ID").takeUnless { it.isNullOrEmpty() }
            ?: UUID.randomUUID().toString().also { SpUtil.putString(App.instance, "BOX_ID", it) }

    /**
     * 获取 OAID（fetchOaid 可能阻塞数秒，必须在子线程），空值视为失败
     */
    fun getOaidAsync(listener: OaidListener) {
        thread(name = "oaid") {
            // Throwable is caught rather than only Exception, so Errors thrown by the fetcher
            // still end in onError.
            val id = try {
                OaidFetcher.fetchOaid(App.instance)
                // The id is read from OaidFetcher.oaidGet after fetchOaid returns, not from a
                // return value.
                OaidFetcher.oaidGet
            } catch (e: Throwable) {
                LogUtil.e(TAG, "fetchOaid failed: ${e.message}")
                null
            }
            mainHandler.post {
                // Null and empty ids both go to onError, and the stored oaid keeps its earlier
                // value.
                if (id.isNullOrEmpty()) {
                    listener.onError("oaid is empty")
                } else {
                    oaid = id
                    listener.onSuccess(id)
                }
            }
        }
    }

    /**
     * 初始化友盟
     */
    fun initUMConfigure() {
        val app = App.instance
        // The app key and channel are read from string resources.
        UMConfigure.init(
            app,
            app.getString(R.string.umeng_app_key),
            app.getString(R.string.channel),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
    }

    /**
     * 获取 UMID（需先 initUMConfigure），空值视为失败
     */
    fun getUmidAsync(listener: UmidListener) {
        thread(name = "umid") {
            val id = UMConfigure.getUMIDString(App.instance)
            mainHandler.post {
                if (id.isNullOrEmpty()) {
                    listener.onError("umid is empty")
                } else {
                    umid = id
                    listener.onSuccess(id)
                }
            }
        }
    }
}
