package com.quatetia.seeplusearn.data.model.remote.video

/**
 * 提交搜索页 HTML 后服务端解析出的搜索结果
 */
data class HtmlData(
    /** 本次搜索扣除的金币，0 或 null 表示未扣金币 */
    val searchDeductCoins: Long? = null,
    val results: List<HtmlListData> = emptyList(),
    /** 看广告解锁搜索后获得的金币，及翻倍后可得的金币 */
    val searchRewardCoins: Long? = null,
    val searchDoubledCoins: Long? = null
)

/**
 * 搜索结果单项（字段名与服务端一致）
 */
data class HtmlListData(
    val name: String? = null,
    val detail_link: String? = null,
    val img_url: String? = null,
    val info: HtmlListInfo? = null
)

/** 搜索结果详情：主演、类型、更新状态 */
data class HtmlListInfo(
    val actors: String? = null,
    val type: String? = null,
    val update_status: String? = null
)
