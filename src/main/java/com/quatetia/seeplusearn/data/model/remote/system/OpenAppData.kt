package com.quatetia.seeplusearn.data.model.remote.system

/**
 * 打开应用上报结果
 */
data class OpenAppData(
    /** 累计打开次数 */
    val openCount: Int = 0,
    /** 是否首次打开 */
    val firstOpen: Boolean = false
)
