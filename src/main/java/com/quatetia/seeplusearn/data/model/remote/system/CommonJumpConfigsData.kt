/*
 * Holds per-category app lists parsed by Gson and merges them. Short-video and game each have two
 * source keys, and the getEffective methods pick one per category, so getAllApps never includes
 * both sources.
 */
package com.quatetia.seeplusearn.data.model.remote.system

import com.google.gson.annotations.SerializedName

/**
 * 各分类应用配置
 */
data class CommonJumpConfigsData(
    @SerializedName("novel")
    val novel: List<CommonJumpAppItemData>? = null,

    @SerializedName("short")
    val short: List<CommonJumpAppItemData>? = null,

    @SerializedName("game")
    val game: List<CommonJumpAppItemData>? = null,

    @SerializedName("anime")
    val anime: List<CommonJumpAppItemData>? = null,

    @SerializedName("comic")
    val comic: List<CommonJumpAppItemData>? = null,

    @SerializedName("aiChat")
    val aiChat: List<CommonJumpAppItemData>? = null,

    @SerializedName("videoShortPlay")
    val videoShortPlay: List<CommonJumpAppItemData>? = null,

    @SerializedName("gameLibraryAds")
    val gameLibraryAds: List<CommonJumpAppItemData>? = null
) {
    /** 获取所有应用列表 */
    fun getAllApps(): List<CommonJumpAppItemData> {
        // Result order is novel, short, comic, game, anime, aiChat, not declaration order; null
        // lists are skipped and duplicate apps are kept.
        val allApps = mutableListOf<CommonJumpAppItemData>()
        novel?.let { allApps.addAll(it) }
        getEffectiveShort()?.let { allApps.addAll(it) }
        comic?.let { allApps.addAll(it) }
        getEffectiveGame()?.let { allApps.addAll(it) }
        anime?.let { allApps.addAll(it) }
        aiChat?.let { allApps.addAll(it) }
        return allApps
    }

    /** 获取短视频配置（优先使用 short，其次 videoShortPlay） */
    fun getEffectiveShort(): List<CommonJumpAppItemData>? {
        // An empty short falls through: short=[] and videoShortPlay=[A] gives [A]; if both are
        // null or empty the result is null.
        return short?.takeIf { it.isNotEmpty() } ?: videoShortPlay?.takeIf { it.isNotEmpty() }
    }

    /** 获取游戏配置（优先使用 game，其次 gameLibraryAds） */
    fun getEffectiveGame(): List<CommonJumpAppItemData>? {
        // game wins only when it has items, otherwise gameLibraryAds; null when neither has any.
        return game?.takeIf { it.isNotEmpty() } ?: gameLibraryAds?.takeIf { it.isNotEmpty() }
    }
}
