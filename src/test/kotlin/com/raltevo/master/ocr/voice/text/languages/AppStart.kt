package com.raltevo.master.ocr.voice.text.languages

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start (README), not a test: only -Dtest=AppStart runs it. Robolectric creates the
 * manifest's application, this opens the manifest's launcher activity, then plays the system:
 * it moves the main looper and the clock on and opens each activity the app starts.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        var shown = ""
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val clz = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(clz, intent).setup().get()
                println("screen: ${clz.simpleName}")
            }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val texts = texts(activity!!.window.decorView).joinToString(" | ")
            if (texts != shown) println("  ${activity.javaClass.simpleName}: $texts").also { shown = texts }
            intent = shadowOf(app).nextStartedActivity
            if (intent == null && activity.javaClass.simpleName == "MainActivity" && !texts.contains("00:00:00")) continue
            if (intent == null && activity.javaClass.simpleName == "MainActivity" && System.currentTimeMillis() > end - 25_000) break
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
