/*
 * Stand-in for the app's backend server (which can't be had here): a small working replacement on
 * com.sun.net.httpserver + Gson, listening on loopback. Each area registers its endpoints in its own
 * <Area>Routes file; every answer is computed from the request and the server's per-user state.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.Executors

/** An error answer: {"code":code,"msg":message,"data":null} */
class BackendError(val code: Int, message: String) : RuntimeException(message)

/** A user of the backend, found by its token */
class User(val id: String, val token: String) {
    var vipType = 0
    var riskStatus = 0
    var coins: Long = 0
    var cash: Double = 0.0
    var nickname = ""
    var avatar = ""
    var videoTip = false
    val deviceIds = mutableMapOf<String, String>()
}

/** One request */
class Call(private val exchange: HttpExchange, private val server: BackendServer, val bodyBytes: ByteArray) {
    val body: String = bodyBytes.toString(Charsets.UTF_8)
    val gson = Gson()
    val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
        .associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    val path: String = exchange.requestURI.path.trimStart('/')
    val headers: Map<String, String> = exchange.requestHeaders.mapValues { it.value.firstOrNull() ?: "" }
    val token: String? = exchange.requestHeaders.getFirst("token")?.takeIf { it.isNotEmpty() }
    val user: User? get() = server.userByToken(token)

    fun <T> body(cls: Class<T>): T = gson.fromJson(body.ifEmpty { "{}" }, cls)

    fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject

    fun requireUser(): User = user ?: throw BackendError(401, "请先登录")
}

class BackendServer(private val requestedPort: Int = 0) {
    private val gson = Gson()
    private val routes = ConcurrentHashMap<String, (Call) -> Pair<String, ByteArray>>()
    private val resetHooks = mutableListOf<() -> Unit>()
    private var server: HttpServer? = null

    val users: MutableMap<String, User> = ConcurrentHashMap()
    private val usersByDevice = ConcurrentHashMap<String, User>()
    private val nextUserId = AtomicInteger(100000)

    /** When the last request came in (ms), so a caller can wait for quiet */
    @Volatile
    var lastRequestAt = 0L

    val port: Int get() = server?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun get(path: String, handler: (Call) -> Any?) = json("GET", path, handler)

    fun post(path: String, handler: (Call) -> Any?) = json("POST", path, handler)

    fun getRaw(path: String, contentType: String, handler: (Call) -> String) {
        routes["GET $path"] = { call -> contentType to handler(call).toByteArray(Charsets.UTF_8) }
    }

    /** Binary answers, e.g. the pictures the config points at; a path ending in "/" serves the whole folder */
    fun getBytes(path: String, contentType: String, handler: (Call) -> ByteArray) {
        routes["GET $path"] = { call -> contentType to handler(call) }
    }

    private fun json(method: String, path: String, handler: (Call) -> Any?) {
        routes["$method $path"] = { call ->
            val answer = try {
                mapOf("code" to 200, "msg" to "success", "data" to handler(call))
            } catch (e: BackendError) {
                mapOf("code" to e.code, "msg" to e.message, "data" to null)
            }
            "application/json; charset=utf-8" to gson.toJson(answer).toByteArray(Charsets.UTF_8)
        }
    }

    fun onReset(hook: () -> Unit) {
        resetHooks += hook
    }

    /** Forgets every user and every area's state */
    fun reset() {
        users.clear()
        usersByDevice.clear()
        resetHooks.forEach { it() }
    }

    fun userByToken(token: String?): User? = token?.let { t -> users.values.firstOrNull { it.token == t } }

    /** Finds or creates the user of a device key, with a fresh token */
    fun newUser(deviceKey: String): User = usersByDevice.getOrPut(deviceKey) {
        // ids are never reused, not even after a reset
        val user = User(nextUserId.incrementAndGet().toString(), UUID.randomUUID().toString())
        users[user.id] = user
        user
    }

    fun start(): BackendServer {
        SystemRoutes.register(this)
        UserRoutes.register(this)
        AdRoutes.register(this)
        FilmRoutes.register(this)
        EarnRoutes.register(this)
        PlayRoutes.register(this)
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        // one request at a time, so the routes' state needs no locking
        http.executor = Executors.newSingleThreadExecutor { r -> Thread(r, "backend").apply { isDaemon = true } }
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        lastRequestAt = System.currentTimeMillis()
        exchange.use {
            val body = exchange.requestBody.readBytes()
            val path = exchange.requestURI.path.trimStart('/')
            // exact path first, then a folder route such as "static/"
            val route = routes["${exchange.requestMethod} $path"]
                ?: routes["${exchange.requestMethod} ${path.substringBeforeLast('/', "")}/"]
            val (type, bytes) = route?.invoke(Call(exchange, this, body)) ?: ("text/plain" to "not found".toByteArray())
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(if (route == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }
}
