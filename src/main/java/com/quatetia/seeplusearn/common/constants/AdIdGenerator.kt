package com.quatetia.seeplusearn.common.constants

import java.util.UUID

/**
 * 广告组 ID 生成
 */
object AdIdGenerator {
    /** 一组广告（同一页面连续展示）共用的唯一 ID */
    fun generateIdForAdGroupId(): String = UUID.randomUUID().toString().replace("-", "")
}
