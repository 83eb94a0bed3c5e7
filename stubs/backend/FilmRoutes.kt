/*
 * Stand-in for the backend's film-search endpoints and for the film sites' search pages (part of
 * the app's backend server, which can't be had here): carousels, the source list of a home id with
 * per-user unlocks, a search page listing FilmCatalogue entries, appSource (gunzips the page the app
 * submits and parses the entries out of it; free searches per day, then coins, then 520 until an
 * unlock ad id comes), source unlock, 求番 and the search reward double.
 */
package backend

import java.io.ByteArrayInputStream
import java.io.IOException
import java.time.LocalDate
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.concurrent.CopyOnWriteArrayList

object FilmRoutes {
    const val FREE_SEARCHES = 3
    /** 免费次数用完后每次搜索扣除的金币 */
    const val SEARCH_DEDUCT_COINS = 50L
    /** 看广告解锁搜索得到的金币，翻倍后共得 SEARCH_DOUBLED_COINS */
    const val SEARCH_REWARD_COINS = 10L
    const val SEARCH_DOUBLED_COINS = 20L

    /** 每日免费搜索次数（测试可改，reset 时恢复） */
    @Volatile
    var freeSearchesPerDay = FREE_SEARCHES

    /** 求番记录：用户 id 与影视名称 */
    val fanRequests = CopyOnWriteArrayList<Pair<String, String>>()

    private val lock = Any()
    private val searchesToday = mutableMapOf<String, Pair<LocalDate, Int>>()
    private val unlockedSources = mutableMapOf<String, MutableSet<String>>()
    private val usedUnlockAdIds = mutableSetOf<String>()
    private val doubledAdIds = mutableSetOf<String>()
    /** 解锁搜索后待翻倍补发的金币 */
    private val pendingDouble = mutableMapOf<String, Long>()

    private val itemRegex = Regex(
        "<li class=\"vod\" data-link=\"([^\"]*)\"><img src=\"([^\"]*)\"><h3>([^<]*)</h3>" +
            "<p class=\"actors\">([^<]*)</p><p class=\"type\">([^<]*)</p><p class=\"status\">([^<]*)</p></li>"
    )

    fun register(s: BackendServer) {
        val cover = FilmRoutes::class.java.getResourceAsStream("/backend/film_cover.png")!!.use { it.readBytes() }
        s.onReset {
            synchronized(lock) {
                freeSearchesPerDay = FREE_SEARCHES
                fanRequests.clear()
                searchesToday.clear()
                unlockedSources.clear()
                usedUnlockAdIds.clear()
                doubledAdIds.clear()
                pendingDouble.clear()
            }
        }

        s.getBytes("film/cover.png", "image/png") { cover }

        s.get("video/carousels") {
            FilmCatalogue.carousels.map { mapOf("title" to it.title, "imageUrl" to s.baseUrl + it.cover, "homeId" to it.homeId) }
        }

        s.post("video/sourceSiteList") { call ->
            val homeId = call.json().get("homeId")?.asString ?: ""
            synchronized(lock) {
                FilmCatalogue.sources.filter { homeId.isEmpty() || homeId in it.homeIds }.map { source(s, it, call.user) }
            }
        }

        // 影视站搜索页：列出名称包含关键字的条目
        s.getRaw("film/search", "text/html; charset=utf-8") { call ->
            val keyword = call.query["wd"]?.trim() ?: ""
            val items = FilmCatalogue.entries.filter { keyword.isNotEmpty() && it.name.contains(keyword) }.joinToString("\n") {
                "<li class=\"vod\" data-link=\"${esc(it.detailLink)}\"><img src=\"${esc(s.baseUrl + it.cover)}\"><h3>${esc(it.name)}</h3>" +
                    "<p class=\"actors\">${esc(it.actors)}</p><p class=\"type\">${esc(it.type)}</p><p class=\"status\">${esc(it.updateStatus)}</p></li>"
            }
            "<html><head><meta charset=\"utf-8\"><title>${esc(keyword)} - 搜索</title></head><body><ul class=\"vod-list\">\n$items\n</ul></body></html>"
        }

        s.post("video/appSource") { call ->
            val user = call.requireUser()
            val req = call.json()
            val sourceId = req.get("sourceId")?.asString ?: ""
            val adId = req.get("adUniqueId")?.takeIf { !it.isJsonNull }?.asString ?: ""
            val results = parse(gunzip(req.get("html")?.asString ?: ""))
            synchronized(lock) {
                val source = FilmCatalogue.sources.firstOrNull { it.id == sourceId } ?: throw BackendError(404, "影视源不存在")
                if (isLocked(source, user)) throw BackendError(403, "该影视源未解锁")
                val today = LocalDate.now()
                val used = searchesToday[user.id]?.takeIf { it.first == today }?.second ?: 0
                var deduct = 0L
                var reward: Long? = null
                when {
                    used < freeSearchesPerDay -> searchesToday[user.id] = today to used + 1
                    adId.isNotEmpty() && usedUnlockAdIds.add(adId) -> {
                        user.coins += SEARCH_REWARD_COINS
                        pendingDouble[user.id] = SEARCH_DOUBLED_COINS - SEARCH_REWARD_COINS
                        reward = SEARCH_REWARD_COINS
                    }
                    user.coins >= SEARCH_DEDUCT_COINS -> {
                        user.coins -= SEARCH_DEDUCT_COINS
                        deduct = SEARCH_DEDUCT_COINS
                    }
                    else -> throw BackendError(520, "今日免费搜索次数已用完，看广告解锁搜索")
                }
                mapOf(
                    "searchDeductCoins" to deduct,
                    "results" to results,
                    "searchRewardCoins" to reward,
                    "searchDoubledCoins" to reward?.let { SEARCH_DOUBLED_COINS }
                )
            }
        }

        s.post("video/unlockSource") { call ->
            val user = call.requireUser()
            val req = call.json()
            val sourceId = req.get("sourceId")?.asString ?: ""
            synchronized(lock) {
                val unlocked = unlockedSources.getOrPut(user.id) { mutableSetOf() }
                when (req.get("unlockType")?.asString) {
                    "unlock_one" -> unlocked += FilmCatalogue.sources.firstOrNull { it.id == sourceId }?.id
                        ?: throw BackendError(404, "影视源不存在")
                    "unlock_all" -> unlocked += FilmCatalogue.sources.filter { it.locked }.map { it.id }
                    else -> throw BackendError(400, "解锁类型错误")
                }
                true
            }
        }

        s.post("video/requestFan") { call ->
            val user = call.requireUser()
            val title = call.json().get("moviesTitle")?.asString?.trim() ?: ""
            if (title.isEmpty()) throw BackendError(400, "请输入影视名称")
            synchronized(lock) {
                fanRequests += user.id to title
                FilmCatalogue.sources.map { source(s, it, user) }
            }
        }

        s.post("video/searchRewardDouble") { call ->
            val user = call.requireUser()
            val adId = call.json().get("adUniqueId")?.asString ?: ""
            if (adId.isEmpty()) throw BackendError(400, "缺少广告ID")
            synchronized(lock) {
                if (adId in doubledAdIds) throw BackendError(409, "该广告已翻倍")
                val extra = pendingDouble.remove(user.id) ?: throw BackendError(400, "没有可翻倍的奖励")
                doubledAdIds += adId
                user.coins += extra
                extra
            }
        }
    }

    /** 用户视角的影视源：解锁过的不再上锁，不可搜索的没有 searchUrl */
    private fun source(s: BackendServer, src: FilmSource, user: User?): Map<String, Any?> = mapOf(
        "id" to src.id,
        "title" to src.title,
        "locked" to isLocked(src, user),
        "searchUrl" to if (src.searchable) s.baseUrl + "film/search?wd=#{title}" else null
    )

    private fun isLocked(src: FilmSource, user: User?) = src.locked && src.id !in user?.let { unlockedSources[it.id] }.orEmpty()

    private fun gunzip(base64: String): String {
        val bytes = Base64.getDecoder().decode(base64)
        if (bytes.isEmpty()) return ""
        return try {
            GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: IOException) {
            throw BackendError(400, "页面数据无效")
        }
    }

    private fun parse(html: String) = itemRegex.findAll(html).map { m ->
        val (link, img, name, actors, type, status) = m.destructured
        mapOf(
            "name" to unesc(name),
            "detail_link" to unesc(link),
            "img_url" to unesc(img),
            "info" to mapOf("actors" to unesc(actors), "type" to unesc(type), "update_status" to unesc(status))
        )
    }.toList()

    private fun esc(t: String) = t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun unesc(t: String) = t.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&")
}
