/*
 * Shows a short toast with the application context from any thread.
 */
package com.quatetia.seeplusearn.common.utils

import android.os.Looper
import android.widget.Toast
import com.quatetia.seeplusearn.App

/**
 * Toast 工具，子线程调用时切回主线程
 */
object ToastUtil {
    fun showMessage(msg: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
        } else {
            // Off the main thread, the toast is posted through mainHandler rather than shown
            // directly.
            mainHandler.post { Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show() }
        }
    }
}
