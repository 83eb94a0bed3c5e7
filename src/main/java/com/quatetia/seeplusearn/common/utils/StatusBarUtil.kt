/*
 * Makes the status bar transparent with content drawn beneath it, and picks dark or light status
 * bar icons from the dark flag.
 */
package com.quatetia.seeplusearn.common.utils

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

/**
 * 状态栏工具
 */
object StatusBarUtil {
    /** 沉浸式状态栏；dark 为 true 时状态栏文字为深色 */
    fun setImmersiveStatusBar(activity: Activity, dark: Boolean) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = dark
    }
}
