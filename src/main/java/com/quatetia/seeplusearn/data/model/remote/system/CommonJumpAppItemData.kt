package com.quatetia.seeplusearn.data.model.remote.system

import com.google.gson.annotations.SerializedName

/**
 * 通用跳转应用数据
 */
data class CommonJumpAppItemData(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("appName")
    val appName: String? = null,

    @SerializedName("packageName")
    val packageName: String? = null,

    @SerializedName("icon")
    val icon: String? = null,

    @SerializedName("downloadUrl")
    val downloadUrl: String? = null
)
