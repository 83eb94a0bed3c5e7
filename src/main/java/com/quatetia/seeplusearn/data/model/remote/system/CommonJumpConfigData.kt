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
    val novel: List<CommonJumpAppItemData>? get() = configs?.novel

    /** 短视频应用列表（兼容 short 和 videoShortPlay） */
    val short: List<CommonJumpAppItemData>? get() = configs?.getEffectiveShort()

    /** 游戏应用列表（兼容 game 和 gameLibraryAds） */
    val game: List<CommonJumpAppItemData>? get() = configs?.getEffectiveGame()

    /** 动漫应用列表 */
    val anime: List<CommonJumpAppItemData>? get() = configs?.anime

    /** 漫剧应用列表 */
    val comic: List<CommonJumpAppItemData>? get() = configs?.comic

    /** AI对话应用列表 */
    val aiChat: List<CommonJumpAppItemData>? get() = configs?.aiChat

    /** 获取所有应用列表 */
    fun getAllApps(): List<CommonJumpAppItemData> = configs?.getAllApps() ?: emptyList()
}
