package com.quatetia.seeplusearn

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quatetia.seeplusearn.ui.activity.SplashAdsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): starts the backend stand-in on loopback, launches the launcher activity in
 * Robolectric, lets the main looper run, and prints each screen it reaches (activity or dialog) as its
 * visible texts; with native graphics (x86_64, -Drobolectric.graphicsMode=NATIVE) it also writes a PNG
 * per screen to target/screens/. Surefire's default pattern does not pick it up: run it by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    private val pictures = System.getProperty("robolectric.graphicsMode") == "NATIVE"
    private val seen = HashSet<Any>()

    @Test
    fun start() {
        val server = TestKit.backend()
        println("backend stand-in on ${server.baseUrl}")
        if (!pictures) println("native graphics not on this machine: no pictures, texts only")
        val seconds = (System.getProperty("start.seconds") ?: "15").toLong()
        var activity: Activity = Robolectric.buildActivity(SplashAdsActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            TestKit.idle(100)
            Thread.sleep(50)
            val next: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(cls, next).setup().get()
                TestKit.idle(300)
            }
            show(activity.javaClass.simpleName, activity, activity.window.decorView)
            // the user taps the splash's "watch an ad" button whenever it is there
            activity.findViewById<View>(R.id.splash_button)?.performClick()
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d: Dialog ->
                show(d.javaClass.simpleName, d, d.window!!.decorView)
            }
        }
    }

    /** Prints a screen once it has settled (again when its texts change). */
    private fun show(name: String, key: Any, root: View) {
        val texts = visible(root, ArrayList()).joinToString(" | ")
        if (!seen.add(key to texts)) return
        println("== screen: $name\n   $texts")
        if (pictures && root.width > 0 && root.height > 0) {
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val out = File("target/screens/${seen.size}-$name.png").apply { parentFile?.mkdirs() }
            FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   picture: ${out.path}")
        }
    }

    private fun visible(v: View, out: MutableList<String>): List<String> {
        if (v.visibility != View.VISIBLE) return out
        when {
            v is TextView && v.text.isNotBlank() -> out += v.text.toString().trim()
            v is ImageView && v.drawable != null -> out += "[picture]"
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) visible(v.getChildAt(i), out)
        return out
    }
}
