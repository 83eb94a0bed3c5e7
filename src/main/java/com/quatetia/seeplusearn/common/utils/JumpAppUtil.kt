/*
 * Opens another app by its package name, or, failing that, opens a download URL in a browser. A
 * launch intent from the package manager is tried first. If it is missing or startActivity throws,
 * control falls through to openBrowser. That accepts only http or https URLs and shows a toast on
 * each failure. onResult is invoked exactly once on every path: true when something was opened,
 * otherwise false.
 */
package com.quatetia.seeplusearn.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil

/**
 * 用户跳转App工具类：
 * 1. 跳转到用户已安装应用（通过启动Intent）
 * 2. 用户未安装应用或无法唤起时跳转到浏览器打开下载链接
 */
object JumpAppUtil {

    private const val TAG = "JumpAppUtil"

    /**
     * @param context 上下文
     * @param packageName 目标应用包名
     * @param downloadUrl 应用下载链接，未安装时打开浏览器使用
     * @param onResult 回调（true=已唤起应用或已打开浏览器，false=跳转失败）
     */
    fun openApp(
        context: Context?,
        packageName: String?,
        downloadUrl: String?,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        if (context == null) {
            onResult?.invoke(false)
            return
        }

        // A null or blank package name skips the launch attempt and goes straight to the browser
        // fallback.
        val targetPackage = packageName?.trim().orEmpty()
        if (targetPackage.isNotEmpty()) {
            var launchIntent: Intent? = null
            try {
                launchIntent = context.packageManager.getLaunchIntentForPackage(targetPackage)
            } catch (e: Exception) {
                LogUtil.e(TAG, "getLaunchIntentForPackage error: ${e.message}")
            }

            if (launchIntent != null) {
                // NEW_TASK is required because the context may not be an Activity. Starting an
                // activity from a non-Activity context without it throws.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(launchIntent)
                    onResult?.invoke(true)
                    return
                } catch (e: Exception) {
                    // A failed launch is not reported yet; execution continues to the browser
                    // fallback below.
                    LogUtil.e(TAG, "startActivity error: ${e.message}")
                }
            } else {
                LogUtil.d(TAG, "app not installed: $targetPackage")
            }
        }

        openBrowser(context, downloadUrl, onResult)
    }

    private fun openBrowser(
        context: Context,
        url: String?,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        // takeIf turns a whitespace-only URL into null, so the check below handles null and blank
        // alike.
        val validUrl = url?.trim()?.takeIf(String::isNotEmpty)
        if (validUrl.isNullOrEmpty()) {
            ToastUtil.showMessage("暂无可跳转的链接")
            onResult?.invoke(false)
            return
        }

        // Both checks are prefix matches. A scheme such as market: is rejected here with a toast,
        // while an https URL passes once trimmed.
        if (!URLUtil.isHttpUrl(validUrl) && !URLUtil.isHttpsUrl(validUrl)) {
            LogUtil.e(TAG, "openBrowser invalid url: $validUrl")
            ToastUtil.showMessage("链接无效")
            onResult?.invoke(false)
            return
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(validUrl)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            onResult?.invoke(true)
        } catch (e: Exception) {
            LogUtil.e(TAG, "openBrowser error: ${e.message}")
            ToastUtil.showMessage("未安装浏览器或不支持该操作")
            onResult?.invoke(false)
        }
    }
}
