package com.quatetia.seeplusearn

import android.app.Dialog
import android.os.Looper
import backend.BackendServer
import backend.User
import com.quatetia.seeplusearn.common.utils.SpUtil
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Shared test plumbing: the backend stand-in on loopback, login, and waiting on the main looper. */
object TestKit {
    private var server: BackendServer? = null

    /**
     * One backend per test JVM on a free loopback port; every call resets its state, once the requests
     * that an earlier test left in flight have come in (0.3 s of quiet, at most 3 s).
     */
    fun backend(): BackendServer {
        val s = server ?: BackendServer(0).start().also { server = it }
        System.setProperty("seeplusearn.baseUrl", s.baseUrl)
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() - s.lastRequestAt < 300 && System.currentTimeMillis() < end) Thread.sleep(50)
        s.reset()
        return s
    }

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
