/*
 * Each call captures its own lastClick. Example, interval 500: clicks at t, t+300 and t+600 run
 * block at t and t+600 only.
 */
package com.quatetia.seeplusearn.common.extensions

import android.view.View

/**
 * 防重复点击：interval 毫秒内只响应一次
 */
fun View.setOnSafeClickListener(interval: Long = 500, block: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= interval) {
            lastClick = now
            block(it)
        }
    }
}
