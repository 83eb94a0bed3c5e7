/*
 * Stand-in data for the film sites and the backend's film tables (neither can be had here): the
 * catalogue, carousels and search sources read from films.json beside this file. cover and playUrl
 * are paths on the backend stand-in (prefix its baseUrl); detailLink is the film site's own link.
 */
package backend

import com.google.gson.Gson

data class FilmEntry(
    val name: String,
    val detailLink: String,
    val cover: String,
    val actors: String,
    val type: String,
    val updateStatus: String,
    val playUrl: String,
    val score: String,
    val description: String
)

/** 轮播图：标题即跳转后的搜索词 */
data class FilmCarousel(val title: String, val cover: String, val homeId: String)

/** 影视源：searchable 为 false 时没有搜索地址；homeIds 为出现该源的首页 */
data class FilmSource(val id: String, val title: String, val locked: Boolean, val searchable: Boolean, val homeIds: List<String>)

object FilmCatalogue {
    private class Data(val entries: List<FilmEntry>, val carousels: List<FilmCarousel>, val sources: List<FilmSource>)

    private val data: Data = FilmCatalogue::class.java.getResourceAsStream("/backend/films.json")!!
        .reader(Charsets.UTF_8).use { Gson().fromJson(it, Data::class.java) }

    val entries: List<FilmEntry> get() = data.entries
    val carousels: List<FilmCarousel> get() = data.carousels
    val sources: List<FilmSource> get() = data.sources
}
