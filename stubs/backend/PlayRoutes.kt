/*
 * Stand-in for the backend's play-page endpoints (part of the app's backend server, which can't be
 * had here): the play URL and recommendations of a film detail link, read from FilmCatalogue (cover
 * and playUrl get the stand-in's baseUrl, as in FilmRoutes), the media behind every play URL (one
 * placeholder file, film_play.mp4), and the treasure-box claim, which credits the user's coins once per
 * rewarded-ad id.
 */
package backend

object PlayRoutes {
    /** 每个宝箱的金币 */
    const val TREASURE_COINS = 100L

    /** 推荐条数上限 */
    private const val RECOMMEND_SIZE = 6

    /** 已领取过宝箱的广告 ID */
    private val claimedAdIds = mutableSetOf<String>()

    fun register(s: BackendServer) {
        s.onReset { synchronized(claimedAdIds) { claimedAdIds.clear() } }

        // 每部片的播放地址都是同一个占位视频（2 秒灰色画面，见 README）
        val media = PlayRoutes::class.java.getResourceAsStream("/backend/film_play.mp4")!!.use { it.readBytes() }
        s.getBytes("film/play/", "video/mp4") { media }

        s.get("play/detail") { call ->
            val link = call.query["detailLink"] ?: ""
            val film = FilmCatalogue.entries.firstOrNull { it.detailLink == link }
                ?: throw BackendError(404, "未找到该影片")
            // description 的前两个字符在列表里被去掉，所以以「评分」开头
            val recommends = FilmCatalogue.entries.filter { it !== film }.take(RECOMMEND_SIZE).map {
                mapOf(
                    "imageUrl" to s.baseUrl + it.cover,
                    "imageUrlW" to s.baseUrl + it.cover,
                    "title" to it.name,
                    "description" to "评分${it.score}"
                )
            }
            mapOf("playUrl" to s.baseUrl + film.playUrl, "recommendList" to recommends)
        }

        s.post("play/treasureClaim") { call ->
            val user = call.requireUser()
            val adId = call.json().get("adUniqueId")?.asString ?: ""
            if (adId.isEmpty()) throw BackendError(400, "缺少广告ID")
            synchronized(claimedAdIds) {
                if (!claimedAdIds.add(adId)) throw BackendError(409, "该宝箱已领取")
                user.coins += TREASURE_COINS
            }
            mapOf("coins" to TREASURE_COINS, "totalCoins" to user.coins)
        }
    }
}
