package com.quatetia.seeplusearn.data.api

/** 额外任务领取 */
data class ExtraTaskClaimRequest(val taskKey: String)
