package com.quatetia.seeplusearn.data.model.remote.system

import com.google.gson.annotations.SerializedName

/**
 * 通用跳转配置数据
 */
data class CommonJumpConfigData(
    @SerializedName("selfEnabled")
    val selfEnabled: Boolean = false,

    @SerializedName("configs")
    val configs: CommonJumpConfigsData? = null
) {
    /** 小说应用列表 */
    fun getNovel(): List<CommonJumpAppItemData>? = configs?.novel

    /** 短视频应用列表（兼容 short 和 videoShortPlay） */
    fun getShort(): List<CommonJumpAppItemData>? = configs?.getEffectiveShort()

    /** 游戏应用列表（兼容 game 和 gameLibraryAds） */
    fun getGame(): List<CommonJumpAppItemData>? = configs?.getEffectiveGame()

    /** 动漫应用列表 */
    fun getAnime(): List<CommonJumpAppItemData>? = configs?.anime

    /** 漫剧应用列表 */
    fun getComic(): List<CommonJumpAppItemData>? = configs?.comic

    /** AI对话应用列表 */
    fun getAiChat(): List<CommonJumpAppItemData>? = configs?.aiChat

    /** 获取所有应用列表 */
    fun getAllApps(): List<CommonJumpAppItemData> = configs?.getAllApps() ?: emptyList()
}
