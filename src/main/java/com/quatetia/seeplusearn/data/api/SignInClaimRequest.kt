package com.quatetia.seeplusearn.data.api

/** 新人签到领取：本次观看的激励视频 id */
data class SignInClaimRequest(val adUniqueIds: List<String>)
