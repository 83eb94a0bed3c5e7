/*
 * Stand-in for the ad SDK (reward video / banner / interstitial) that AdShowManager loads and
 * shows ads with. Nothing is fetched: a load succeeds and a show plays the ad at once, every
 * callback posted on the main looper in the order show(transId) -> reward(valid) -> close.
 * Tests steer the next ad with the switches below (each consumed by the next ad) and reset()
 * them between tests.
 */
package adsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import java.util.UUID

/** 广告回调（替身 SDK 的监听） */
interface AdListener {
    fun onShow(ad: AdCallback, transId: String) {}
    fun onReward(ad: AdCallback, transId: String, isRewardValid: Boolean) {}
    fun onVideoError(ad: AdCallback, transId: String) {}
    fun onClick(ad: AdCallback, transId: String) {}
    fun onClose(ad: AdCallback, transId: String) {}
}

/** 替身 SDK 加载出的一条广告 */
class StubAd(
    private val type: String,
    private val adId: String?,
    private val reqId: String = UUID.randomUUID().toString()
) : AdCallback {
    override fun sourceId(): String? = adId
    override fun adType(): String? = type
    override fun price(): String? = "0.50"
    override fun dspName(): String? = "stub"
    override fun ecpm(): String? = "500"
    override fun requestId(): String? = reqId
}

object AdSdk {
    const val REWARD = "reward"
    const val BANNER = "banner"
    const val INTERS = "inters"

    /** 下一次加载失败 */
    var failNextLoad = false
    /** 下一条激励视频播放出错（只回调 onVideoError） */
    var nextVideoError = false
    /** 下一条激励视频的奖励无效 */
    var nextRewardInvalid = false

    var appId: String? = null
        private set

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun init(context: Context, appId: String?) {
        this.appId = appId
    }

    fun reset() {
        failNextLoad = false
        nextVideoError = false
        nextRewardInvalid = false
    }

    /** 预加载：替身加载即时完成，没有要预热的 */
    fun preload(type: String, adId: String?) {}

    /** 加载广告：结果在主线程回调 */
    fun load(type: String, adId: String?, onLoaded: (AdCallback) -> Unit, onError: (Int, String) -> Unit) {
        val fail = failNextLoad
        failNextLoad = false
        handler.post {
            if (fail) onError(-1, "no fill") else onLoaded(StubAd(type, adId))
        }
    }

    /** 播放激励视频 */
    fun showReward(activity: Activity, ad: AdCallback, listener: AdListener) {
        val transId = UUID.randomUUID().toString()
        val videoError = nextVideoError
        val valid = !nextRewardInvalid
        nextVideoError = false
        nextRewardInvalid = false
        if (videoError) {
            handler.post { listener.onVideoError(ad, transId) }
            return
        }
        handler.post { listener.onShow(ad, transId) }
        handler.post { listener.onReward(ad, transId, valid) }
        handler.post { listener.onClose(ad, transId) }
    }

    /** 展示插屏 */
    fun showInters(activity: Activity, ad: AdCallback, listener: AdListener) {
        val transId = UUID.randomUUID().toString()
        handler.post { listener.onShow(ad, transId) }
        handler.post { listener.onClose(ad, transId) }
    }

    /** 展示 banner：往容器里放一个简单的视图，点击即广告点击 */
    fun showBanner(container: ViewGroup, ad: AdCallback, listener: AdListener) {
        val transId = UUID.randomUUID().toString()
        handler.post {
            container.removeAllViews()
            container.addView(TextView(container.context).apply {
                text = "广告"
                setOnClickListener { listener.onClick(ad, transId) }
            })
            listener.onShow(ad, transId)
        }
    }
}
