/*
 * Thin pass-through to android.util.Log, offering only debug and error levels.
 */
package com.quatetia.seeplusearn.common.utils

import android.util.Log

/**
 * 日志工具
 */
object LogUtil {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
