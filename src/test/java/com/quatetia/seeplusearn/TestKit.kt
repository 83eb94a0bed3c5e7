package com.quatetia.seeplusearn

import android.app.Dialog
import android.os.Looper
import backend.BackendServer
import backend.User
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Shared test plumbing: the backend stand-in on loopback, login, and waiting on the main looper. */
object TestKit {
    private var server: BackendServer? = null

    /** One backend per test JVM on a free loopback port; every call resets its state. */
    fun backend(): BackendServer {
        val s = server ?: BackendServer(0).start().also { server = it }
        System.setProperty("seeplusearn.baseUrl", s.baseUrl)
        s.reset()
        return s
    }

    /**
     * Every test's @After: runs the main looper until the work the test started has ended (nothing
     * posted, and no other thread running a coroutine, a request, an image load or the app's own code,
     * such as the device-id lookups) and the backend has been quiet, 0.3 s in a row, so that none of it
     * lands in the next test; then forgets AppDataManager's in-memory config, which outlives the test's
     * App, so the next test starts as a fresh install.
     */
    fun settle(timeoutMs: Long = 10_000) {
        val end = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (true) {
            idle()
            val now = System.currentTimeMillis()
            val busy = !shadowOf(Looper.getMainLooper()).isIdle || now - (server?.lastRequestAt ?: 0) < 300 ||
                Thread.getAllStackTraces().any { (t, stack) -> t !== Thread.currentThread() && working(t, stack) }
            if (busy) quietSince = now else if (now - quietSince >= 300) break
            if (now > end) fail("work still in flight after $timeoutMs ms")
            Thread.sleep(20)
        }
        for (name in listOf("_adData", "_commonJumpConfigData", "_systemInfoData")) {
            AppDataManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    private val workFrames = setOf("kotlinx.coroutines.DispatchedTask", "com.bumptech.glide.load.engine.DecodeJob")

    private fun working(t: Thread, stack: Array<StackTraceElement>) = t.name.startsWith("OkHttp http") ||
        stack.any { it.className in workFrames || it.className.startsWith("com.quatetia.") }

    /** A backend user whose token the app sends from now on. */
    fun login(): User {
        val user = server!!.newUser("test-device-" + System.nanoTime())
        SpUtil.putString(App.instance, "TOKEN", user.token)
        return user
    }

    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms)) else looper.idle()
    }

    /** Runs the main looper until cond holds (network answers arrive on other threads). */
    fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
            Thread.sleep(10)
        }
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()
}
