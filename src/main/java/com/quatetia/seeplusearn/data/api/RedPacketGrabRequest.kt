package com.quatetia.seeplusearn.data.api

/** 抢红包：广告 id 与看广告前的今日已抢次数 */
data class RedPacketGrabRequest(val adUniqueId: String, val grabCount: Int)
