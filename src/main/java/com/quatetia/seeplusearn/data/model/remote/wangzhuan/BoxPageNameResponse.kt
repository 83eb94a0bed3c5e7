package com.quatetia.seeplusearn.data.model.remote.wangzhuan

/** 提现跳转：目标应用包名与下载地址 */
data class BoxPageNameResponse(
    val pageName: String = "",
    val downloadLink: String = ""
)
