/*
 * Stand-in for the app backend's system endpoints (SystemApiService): global config with the splash's ad
 * data, initial system info, open/close app, Kuaishou config, jump-app config, crash and resource reports,
 * version check and high/low value config. The config below is the server's settings (state a test may change).
 */
package backend

import com.google.gson.JsonObject
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

object SystemRoutes {
    /** 测试开关：下一次 getAllConfiguration 失败（只由测试设置） */
    @Volatile
    var failNext = false

    /** 前置广告页需要看完的广告数 */
    @Volatile
    var numberOfAds = 3

    /** 最新版本号 */
    @Volatile
    var latestVersionCode = 1

    /** 收到的崩溃日志 */
    val errorLogs: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** 收到的资源异常上报 */
    val anomalies: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** 高低价值配置，按 key */
    val highLowValues: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf("searchCoin" to "high"))

    fun register(s: BackendServer) {
        // 每个用户的打开次数与关闭上报
        val openCounts = Collections.synchronizedMap(mutableMapOf<String, Int>())
        val closeRecords = Collections.synchronizedList(mutableListOf<Pair<String, Long>>())
        s.onReset {
            failNext = false
            numberOfAds = 3
            latestVersionCode = 1
            errorLogs.clear()
            anomalies.clear()
            highLowValues.clear()
            highLowValues["searchCoin"] = "high"
            openCounts.clear()
            closeRecords.clear()
        }

        // 配置里的图片：启动页图、进度图与跳转应用图标
        val pictures = listOf("splash_progress", "splash", "icon").associateWith { name ->
            val file = if (name == "icon") "app_icon" else name
            SystemRoutes::class.java.getResourceAsStream("/backend/$file.png")!!.use { it.readBytes() }
        }
        s.getBytes("static/", "image/png") { call ->
            val name = call.path.substringAfterLast('/')
            pictures.entries.first { name.startsWith(it.key) }.value
        }

        s.post("system/getAllConfiguration") {
            if (failNext) {
                failNext = false
                throw BackendError(500, "配置加载失败")
            }
            val img = s.baseUrl + "static/splash"
            mapOf(
                "sys" to mapOf("ad" to mapOf("id" to "1", "appId" to "seeplusearn_ad", "appName" to "光影次元阁")),
                "advertisement" to mapOf(
                    "numberOfAds" to numberOfAds,
                    "imageJson" to (1..numberOfAds).map { "${img}_$it.png" },
                    "progressImageJson" to (0..numberOfAds).map { "${img}_progress_$it.png" },
                    "titleOfAds" to "观看${numberOfAds}个广告，免费进入",
                    "isMinor" to "0",
                    "buttonCooldown" to 1000,
                    "combineInterstitial" to "1"
                )
            )
        }

        s.post("system/loadingInitialSystemInfo") { call ->
            val req = call.json()
            if (req.get("packageName")?.asString.isNullOrEmpty()) throw BackendError(400, "缺少包名")
            mapOf(
                "userAdConfigNormal" to userAdConfig(member = false),
                "userAdConfigMember" to userAdConfig(member = true),
                "complaintConfig" to mapOf("serviceUrl" to s.baseUrl + "service", "showCustomerService" to true),
                "system" to mapOf("artificialUrl" to s.baseUrl + "artificial")
            )
        }

        s.post("system/openApp") { call ->
            val user = call.requireUser()
            val count = openCounts.merge(user.id, 1, Int::plus)!!
            mapOf("openCount" to count, "firstOpen" to (count == 1))
        }

        s.post("system/closeApp") { call ->
            val user = call.requireUser()
            closeRecords += user.id to (call.json().get("useTime")?.asLong ?: 0L)
            "success"
        }

        s.post("system/kuaishouConfig") {
            mapOf("appId" to "seeplusearn_ks", "contentId" to "10001")
        }

        s.get("system/commonJumpConfig") {
            val categories = listOf("novel" to "小说", "short" to "短剧", "game" to "游戏", "anime" to "动漫", "comic" to "漫剧", "aiChat" to "AI对话")
            mapOf(
                "selfEnabled" to true,
                "configs" to categories.associate { (key, name) ->
                    key to listOf(
                        mapOf(
                            "id" to key,
                            "appName" to "${name}大全",
                            "packageName" to "com.example.$key",
                            "icon" to s.baseUrl + "static/icon_$key.png",
                            "downloadUrl" to s.baseUrl + "download/$key.apk"
                        )
                    )
                }
            )
        }

        s.post("system/uploadUserErrorLogs") { call ->
            errorLogs += call.json()
            "success"
        }

        s.post("system/resourceAnomaly") { call ->
            anomalies += call.json()
            "success"
        }

        s.post("system/versionUpdate") { call ->
            val current = call.json().get("versionCode")?.asInt ?: 0
            mapOf(
                "needUpdate" to (current < latestVersionCode),
                "versionCode" to latestVersionCode,
                "versionName" to "1.0.$latestVersionCode",
                "downloadUrl" to s.baseUrl + "download/app.apk",
                "content" to "修复已知问题"
            )
        }

        s.get("system/getHighLowValueConfig") { call ->
            val key = call.query["key"] ?: throw BackendError(400, "缺少 key")
            mapOf("key" to key, "value" to (highLowValues[key] ?: throw BackendError(404, "无此配置")))
        }
    }

    /**
     * 用户广告配置：*AdEnabled 为 true 表示该类广告免除（会员全免），插页开关为 true 表示展示
     */
    private fun userAdConfig(member: Boolean) = mapOf(
        "feedAdEnabled" to member,
        "bannerAdEnabled" to member,
        "rewardAdEnabled" to member,
        "pageInterstitialAdEnabled" to !member,
        "globalInterstitialAdEnabled" to !member,
        "cycleDays" to 1,
        "cycleRounds" to if (member) 0 else 3,
        "pageInterstitialPages" to if (member) emptyList() else listOf(mapOf("pageCode" to "videoSelect")),
        "interstitialPositionConfig" to listOf(mapOf("code" to "shortVideo", "enabled" to if (member) "0" else "1"))
    )
}
