/*
 * Initializes the Kuaishou content SDK and loads its short-video feed fragment into a container
 * inside a host Fragment. ensureInit should run first: it stores the application, caches signature
 * digests and records initCompletedAt. loadVideoFeedWithRetry uses that time to hold the first
 * load until CONFIG_READY_WINDOW_MS after init, then keeps calling loadVideoFeed until it gets a
 * page or runs out of retries. Each attempt reads the app ID and content ID through their
 * fallbacks, so updateKuaishouConfig affects the next attempt. All shared state lives in volatile
 * fields of this singleton, and configDesc puts it into every log line for comparison with the
 * backend setup.
 */
package com.quatetia.seeplusearn.ad.ks

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.SdkConfig
import java.security.MessageDigest

object KsVideoHolder {

    private const val TAG = "KsVideoHolder"
    private const val APP_NAME = "光影次元阁"
    const val VIDEO_POS_ID = 0L
    const val DEFAULT_APP_ID = "YOUR_KS_APP_ID"

    // 配置更新后写入，null 时使用写死兜底值
    @Volatile var kuaishouAppId: String? = null
        private set
    @Volatile var kuaishouContentId: Long? = null
        private set

    @Volatile
    private var appContext: Application? = null
    @Volatile
    private var sdkInited: Boolean = false

    // SDK init 调用成功完成的时刻（毫秒时间戳）。KsAdSDK.init() 返回后配置拉取仍需一段时间，
    // 此处记录 init 完成时机，供首次加载前插入等待缓冲。
    @Volatile
    private var initCompletedAt: Long = 0L

    // 快手配置就绪窗口（毫秒）：从 SDK init 调用完成算起，首次加载前至少等待这么久。
    private const val CONFIG_READY_WINDOW_MS: Long = 2500L

    /** 获取"appId=xxx(后台配置/写死兜底), contentId=xxx(...), pkg=xxx, md5=xxx, sha1=xxx" 描述串，供日志统一打印生效来源。 */
    private fun configDesc(): String {
        // The source label depends only on whether an override was set, so an override equal to
        // the default is still labelled as backend config.
        val appIdSrc = if (kuaishouAppId != null) "后台配置" else "写死兜底"
        val contentSrc = if (kuaishouContentId != null) "后台配置" else "写死兜底"
        val appIdV = currentAppId()
        val contentV = currentContentId()
        val pkg = appContext?.packageName ?: "n/a"
        val md5 = signatureMd5 ?: "n/a"
        val sha1 = signatureSha1 ?: "n/a"
        return "appId=$appIdV($appIdSrc), contentId=$contentV($contentSrc), pkg=$pkg, md5=$md5, sha1=$sha1"
    }

    private fun currentAppId(): String = kuaishouAppId ?: DEFAULT_APP_ID
    private fun currentContentId(): Long = kuaishouContentId ?: VIDEO_POS_ID

    // ===== 快手三要素（App ID / 内容位 ContentID / 包名 / 签名校验值）核对能力 =====
    // APP_ID、contentId 与包名、签名须与快手后台逐项匹配，否则 loadContentPage 可能返回 null。
    // 本段输出核对日志，用于定位此类问题。
    @Volatile private var signatureMd5: String? = null
    @Volatile private var signatureSha1: String? = null

    private fun ensureSignatureCached(app: Application) {
        // Returns early only when both digests are cached, so a failed lookup leaves them null and
        // the next call tries again.
        if (signatureMd5 != null && signatureSha1 != null) return
        try {
            val pm = app.packageManager
            val packageInfo = pm.getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES)
            // first() throws on an empty signature array; the catch below logs it and both digests
            // stay null. Both digests hash the bytes of this same first signature.
            val signature = packageInfo.signatures.first()
            signatureMd5 = md5Hex(signature.toByteArray())
            signatureSha1 = sha1Hex(signature.toByteArray())
        } catch (e: Throwable) {
            Log.e(TAG, "ensureSignatureCached 异常: ${e.message}", e)
        }
    }

    private fun hex(bytes: ByteArray): String {
        val sb = StringBuilder()
        // Masking with 0xff maps a negative byte into 0..255, so every byte prints as exactly two
        // uppercase hex digits; for example -1 becomes 255 and prints FF.
        for (b in bytes) sb.append(String.format("%02X", b.toInt() and 0xff))
        return sb.toString()
    }

    private fun md5Hex(data: ByteArray) =
        hex(MessageDigest.getInstance("MD5").digest(data))

    private fun sha1Hex(data: ByteArray) =
        hex(MessageDigest.getInstance("SHA1").digest(data))

    /** 打印当前 App 的包名 / 签名 MD5 / 签名 SHA1，方便与快手应用后台逐项比对。 */
    fun dumpSelfSignature(app: Application) {
        ensureSignatureCached(app)
        Log.d(TAG, "【快手三要素核对】包名=${app.packageName}, 签名MD5=${signatureMd5 ?: "n/a"}, 签名SHA1=${signatureSha1 ?: "n/a"}。请与快手后台该内容位绑定的包名/签名逐一比对")
    }

    fun ensureInit(app: Application) {
        appContext = app
        ensureSignatureCached(app)
        // When the SDK already reports init, this skips init and only stamps the time if none was
        // recorded, so the readiness window counts from the first time init was seen.
        if (KsAdSDK.sHasInit.get()) {
            sdkInited = true
            if (initCompletedAt == 0L) initCompletedAt = System.currentTimeMillis()
            return
        }
        try {
            // The app ID is read at this moment; once sHasInit reports true, later calls return
            // early above, so an app ID set afterwards is never passed to init.
            val initOk = KsAdSDK.init(
                app,
                SdkConfig.Builder()
                    .debug(true)
                    .appId(currentAppId())
                    .appName(APP_NAME)
                    .build()
            )
            KsAdSDK.start()
            sdkInited = initOk
            // 仅在 init 成功时记录完成时刻，后续 loadVideoFeedWithRetry 会等待就绪窗口。
            if (initOk) initCompletedAt = System.currentTimeMillis()
            Log.d(TAG, "KsAdSDK.init result=$initOk, startResult=$Unit, sdkVersion=${KsAdSDK.getSDKVersion()}, getAppId=${KsAdSDK.getAppId()}, configAppId=${currentAppId()}, debugLogEnable=${KsAdSDK.isDebugLogEnable()}")
            dumpSelfSignature(app)
        } catch (e: Throwable) {
            Log.e(TAG, "KsAdSDK.init 异常: ${e.javaClass.simpleName}: ${e.message}", e)
        }
    }

    /**
     * 加载短视频 Feed
     * @param host 宿主 Fragment
     * @param containerId 容器 ID
     * @param onVideoPaused 视频暂停回调
     * @param onPageChanged 页面切换回调，参数为当前页面的 ContentItem
     * @return KsContentPage 实例，失败时返回 null
     */
    fun loadVideoFeed(
        host: Fragment,
        containerId: Int,
        onVideoPaused: (() -> Unit)? = null,
        onPageChanged: ((KsContentPage.ContentItem) -> Unit)? = null
    ): KsContentPage? {
        // Read once per attempt, so a content ID updated between retries is used by the next
        // attempt.
        val pendingContentId = currentContentId()
        val sHasInit = KsAdSDK.sHasInit.get()
        // The SDK getters are wrapped so that building the log line cannot abort the load.
        val sdkAppId = try { KsAdSDK.getAppId() } catch (_: Throwable) { "n/a" }
        val sdkVersion = try { KsAdSDK.getSDKVersion() } catch (_: Throwable) { "n/a" }
        Log.d(TAG, "准备加载短视频：sHasInit=$sHasInit, getAppId=$sdkAppId, sdkVersion=$sdkVersion, ${configDesc()}")
        val loadManager = KsAdSDK.getLoadManager()
        // A null manager ends this attempt with null, which loadVideoFeedWithRetry treats like an
        // empty page and retries.
        if (loadManager == null) {
            // SDK 尚未初始化完成，无法加载短视频
            Log.e(TAG, "getLoadManager 返回 null：快手 SDK 未初始化完成（sHasInit=${KsAdSDK.sHasInit.get()}），无法加载短视频，${configDesc()}。请先调用 ensureInit(application) 并确保 init 返回 true")
            return null
        }
        val contentPage = loadManager.loadContentPage(
            KsScene.Builder(pendingContentId).build()
        ) ?: run {
            // 把 loadContentPage 返回 null 的可能原因写到日志里
            Log.w(TAG, "loadContentPage 返回 null（将自动重试）：${configDesc()}。可能原因：① SDK 初始化后配置未拉取完成；"
                + "② 内容位未开通「短视频内容联盟」样式；③ posId 与包名/签名不匹配；④ 后台应用状态异常（未审核/封禁/停用）。若重试多次仍失败，请核对『快手三要素核对』日志中的包名/签名是否与后台一致，并查看 Logcat 中 kwad 原始日志")
            // 主动输出快手三要素，便于对照排查 posId 与包名/签名不匹配的情况
            try {
                // requireContext throws when the host is detached; that failure is ignored so the
                // attempt still returns null.
                dumpSelfSignature(host.requireContext().applicationContext as Application)
            } catch (_: Throwable) {}
            return null
        }

        Log.d(TAG, "短视频 Feed 流加载成功：${configDesc()}")

        // 添加页面加载监听器
        contentPage.addPageLoadListener(object : KsContentPage.PageLoadListener {
            override fun onPageLoadSuccess(view: View) {
                Log.d(TAG, "视频 Feed 页加载成功")
            }

            override fun onPageLoadFailed(errorCode: Int) {
                // 输出快手内容页原始 errorCode，便于区分不同失败类型
                Log.e(TAG, "视频 Feed 页加载失败：errorCode=$errorCode")
            }
        })

        // 添加页面切换监听器
        if (onPageChanged != null) {
            // Registered only when a callback is given, and only onPageEnter is forwarded to it.
            contentPage.setPageListener(object : KsContentPage.PageListener {
                override fun onPageEnter(contentItem: KsContentPage.ContentItem) {
                    onPageChanged(contentItem)
                }

                override fun onPageResume(contentItem: KsContentPage.ContentItem) {
                }

                override fun onPageLeave(contentItem: KsContentPage.ContentItem) {
                }

                override fun onPagePause(contentItem: KsContentPage.ContentItem) {
                }
            })
        }

        // 添加视频播放监听器
        contentPage.setVideoListener(object : KsContentPage.VideoListener {
            override fun onVideoPlayStart(contentItem: KsContentPage.ContentItem) {
            }

            override fun onVideoPlayPaused(contentItem: KsContentPage.ContentItem) {
                onVideoPaused?.invoke()
            }

            override fun onVideoPlayResume(contentItem: KsContentPage.ContentItem) {
            }

            override fun onVideoPlayCompleted(contentItem: KsContentPage.ContentItem) {
            }

            override fun onVideoPlayError(contentItem: KsContentPage.ContentItem, errorCode: Int, extra: Int) {
            }
        })

        val videoFragment = contentPage.getFragment()

        // replace removes whatever fragment is in the container. commitAllowingStateLoss lets the
        // commit go through after the host has saved its state, but the change can then be lost on
        // restore.
        host.childFragmentManager.beginTransaction()
            .replace(containerId, videoFragment)
            .commitAllowingStateLoss()
        return contentPage
    }

    /**
     * 首次加载 Feed 带自动重试机制（应对 SDK init 后立即 loadContentPage 返回 null 的时序问题）
     * @param maxRetry 最大重试次数（默认 3 次）
     * @param delayMs 每次重试间隔 ms（默认 1500ms）
     * @param onResult 加载结果回调：成功不为空、耗尽重试后为 null，交由调用方决定兜底策略
     */
    fun loadVideoFeedWithRetry(
        host: Fragment,
        containerId: Int,
        onVideoPaused: (() -> Unit)? = null,
        maxRetry: Int = 3,
        delayMs: Long = 1500L,
        onPageChanged: ((KsContentPage.ContentItem) -> Unit)? = null,
        onResult: ((KsContentPage?) -> Unit)? = null
    ) {
        // Captured by the local tryLoad, so every delayed rerun started by this call shares the
        // same counter.
        var retryCount = 0

        fun tryLoad() {
            val result = loadVideoFeed(host, containerId, onVideoPaused, onPageChanged)
            if (result != null) {
                onResult?.invoke(result)
            } else if (retryCount < maxRetry) {
                retryCount++
                Log.d(TAG, "第 $retryCount 次重试加载短视频（共 $maxRetry 次），${delayMs}ms 后重试... ${configDesc()}")
                // Each failed attempt is rescheduled on the host view, so the loader makes up to
                // maxRetry + 1 attempts. With the defaults of 3 and 1500 ms, the last attempt
                // starts about 4500 ms after the first. Without a host view the load ends with null.
                host.view?.postDelayed({ tryLoad() }, delayMs) ?: onResult?.invoke(null)
            } else {
                Log.e(TAG, "重试 $maxRetry 次后仍加载失败 ${configDesc()}")
                onResult?.invoke(null)
            }
        }

        // 首次加载前先等待快手 SDK 配置就绪窗口：从 init 完成时刻算起，累计 CONFIG_READY_WINDOW_MS。
        val elapsed = if (initCompletedAt == 0L) CONFIG_READY_WINDOW_MS
            else (System.currentTimeMillis() - initCompletedAt)
        val waitDuration = (CONFIG_READY_WINDOW_MS - elapsed).coerceAtLeast(0L)
        if (waitDuration > 0L) {
            Log.d(TAG, "等待快手 SDK 配置就绪 ${waitDuration}ms 后首次加载（配置就绪窗口 ${CONFIG_READY_WINDOW_MS}ms）${configDesc()}")
            // Without a host view no attempt is made, and the caller gets null at once.
            host.view?.postDelayed({ tryLoad() }, waitDuration) ?: onResult?.invoke(null)
        } else {
            tryLoad()
        }
    }

    /** 更新快手配置，下一次 loadVideoFeed 立即生效 */
    fun updateKuaishouConfig(appId: String?, contentId: String?) {
        // A null or blank app ID and a non-numeric content ID leave the current values unchanged;
        // neither override can be cleared back to null, so the fallbacks cannot return once an
        // override is set.
        if (!appId.isNullOrBlank()) kuaishouAppId = appId
        contentId?.toLongOrNull()?.let { kuaishouContentId = it }
    }

    fun destroy(contentPage: KsContentPage?) {
    }
}
