/*
 * Catches uncaught exceptions for the whole process and turns each one into a CrashInfo record.
 * The record holds the stack trace, a timestamp, device and app maps, the exception class name,
 * the message and the thread name. It is handed to crashReportCallback, and the thread blocks for
 * up to 3 seconds while it runs. Control then passes to the handler that was installed before, or
 * the process is killed. init must run before any crash can be caught, and the callback must be
 * set beforehand for anything to be reported.
 */
package com.quatetia.seeplusearn.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.common.DeviceIDManager
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.system.exitProcess
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var sharedHandler: CrashHandler? = null
        val instance: CrashHandler
            get() = sharedHandler ?: run {
                synchronized(this) {
                    sharedHandler ?: run {
                        val crashHandler = CrashHandler()
                        sharedHandler = crashHandler
                        crashHandler
                    }
                }
            }
    }

    /**
     * Stores the application context rather than the caller's context, so no Activity is held. It
     * is null until init runs, and then every package field reported by getAppInfo is "unknown".
     */
    private var context: Context? = null

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    var crashReportCallback: ((CrashInfo) -> Unit)? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        // The previous handler is captured before being replaced, so crashes still reach it
        // afterwards.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val crashInfo = collectCrashInfo(ex)
        reportCrash(crashInfo)

        // The Elvis branch runs only when defaultHandler is null. A non-null call returns Unit,
        // not null.
        defaultHandler?.uncaughtException(thread, ex)
            ?: run {
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(1)
            }
    }

    private fun reportCrash(crashInfo: CrashInfo) {
        // 使用 runBlocking + withTimeout 确保在 3 秒内完成上报
        try {
            // runBlocking blocks the crashing thread so the report can run before the process goes
            // down. Any exception the callback throws is caught below, so the crash still reaches
            // the default handler.
            runBlocking {
                withTimeout(3000L) {
                    crashReportCallback?.invoke(crashInfo)
                }
            }
        } catch (e: TimeoutCancellationException) {
            LogUtil.e("CrashHandler", "Crash report timeout after 3 seconds")
        } catch (e: Exception) {
            LogUtil.e("CrashHandler", "Failed to report crash: ${e.message}")
        }
    }

    private fun collectCrashInfo(throwable: Throwable): CrashInfo {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        // printStackTrace writes the full trace, including any cause chain, into the StringWriter.
        throwable.printStackTrace(pw)
        val stackTrace = sw.toString()

        // Local time with millisecond precision, taken when the crash is handled.
        val time = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS",
            Locale.getDefault()
        ).format(Date())

        val deviceInfo = getDeviceInfo()
        val appInfo = getAppInfo()

        return CrashInfo(
            time,
            deviceInfo,
            appInfo,
            throwable::class.java.simpleName,
            throwable.message ?: "",
            stackTrace,
            Thread.currentThread().name
        )
    }

    private fun getDeviceInfo(): Map<String, String> {
        //oaid
        val oaid:String = DeviceIDManager.oaid ?: ""

        return mapOf(
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "device" to Build.DEVICE,
            "sdkVersion" to Build.VERSION.SDK_INT.toString(),
            "releaseVersion" to Build.VERSION.RELEASE,
            "oaid" to oaid
        )
    }

    @SuppressLint("PackageManagerGetInstalls")
    private fun getAppInfo(): Map<String, String> {
        // Any exception in this block is caught, including from App.instance. The whole map then
        // collapses to a single "error" entry.
        return try {
            val packageInfo: PackageInfo? = context?.packageManager?.getPackageInfo(
                context?.packageName ?: "",
                0
            )

            mapOf(
                "versionName" to (packageInfo?.versionName ?: "unknown"),
                "versionCode" to getVersionCode(packageInfo),
                "packageName" to (context?.packageName ?: "unknown"), // 包名
                "userId" to (App.instance.userInfo.id.takeIf { it.isNotEmpty() }
                    ?: "unknown") // 用户ID
            )
        } catch (e: Exception) {
            mapOf("error" to "Failed to get app info: ${e.message}")
        }
    }

    private fun getVersionCode(packageInfo: PackageInfo?): String = run {
        // longVersionCode is read from API 28 onwards; older releases only have the int
        // versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo?.longVersionCode?.toString() ?: "unknown"
        } else {
            @Suppress("DEPRECATION")
            packageInfo?.versionCode?.toString() ?: "unknown"
        }
    }

}
