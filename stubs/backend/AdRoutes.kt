/*
 * Stand-in for the app backend's ad and reporting endpoints (part of the backend stand-in, see
 * BackendServer.kt): behaviour events, ad records, ad server callbacks and the ad config.
 * Everything received is kept in memory (with the sender's user id, null before login) until reset.
 */
package backend

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

object AdRoutes {
    /** 行为埋点（9 个字段） */
    val behaviours: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** 广告事件上报 */
    val adRecords: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** 激励奖励服务器回调 */
    val serverCallbacks: MutableList<JsonObject> = CopyOnWriteArrayList()

    private val behaviourFields = listOf(
        "triggerKey", "operationType", "operationResult", "pageKey", "componentId",
        "pagePosition", "beans", "extraJson", "remark"
    )

    fun register(s: BackendServer) {
        s.onReset {
            behaviours.clear()
            adRecords.clear()
            serverCallbacks.clear()
        }
        s.post("behavior/add") { call ->
            val body = call.json()
            val missing = behaviourFields.filter { !body.has(it) }
            if (missing.isNotEmpty()) throw BackendError(400, "缺少字段: $missing")
            behaviours += stamped(call, body)
            null
        }
        s.post("ad/syncAdRecord") { call ->
            val body = call.json()
            if (!body.has("groupId") || !body.has("adBehavior")) throw BackendError(400, "缺少 groupId/adBehavior")
            adRecords += stamped(call, body)
            "record-${adRecords.size}"
        }
        s.post("ad/serverCallback") { call ->
            val body = call.json()
            if (!body.has("price")) throw BackendError(400, "缺少 price")
            serverCallbacks += stamped(call, body)
            true
        }
        // 广告配置：前置广告页配置
        s.post("ad/loadAdvertisementConfiguration") { call ->
            val body = call.json()
            if (!body.has("channel")) throw BackendError(400, "缺少 channel")
            mapOf(
                "numberOfAds" to 3,
                "imageJson" to emptyList<String>(),
                "progressImageJson" to emptyList<String>(),
                "titleOfAds" to "观看广告，免费解锁",
                "isMinor" to "0",
                "buttonCooldown" to 500,
                "combineInterstitial" to "1"
            )
        }
    }

    private fun stamped(call: Call, body: JsonObject): JsonObject =
        body.deepCopy().apply { addProperty("userId", call.user?.id) }
}
