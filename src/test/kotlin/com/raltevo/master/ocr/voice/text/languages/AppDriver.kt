/*
 * Test harness around Robolectric's ActivityController that keeps its own back stack and carries
 * out what the app asks of the system. step is the heartbeat: it sleeps in real time, moves the
 * main looper by the same amount, opens every started activity through open and closes finished
 * ones. runUntil repeats step until a condition holds. connectFromMain, back and coverAndReturn
 * are built from these, so tests act on the app only through user actions.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import com.raltevo.master.ocr.voice.text.languages.page.ResultPage
import com.raltevo.master.ocr.voice.text.languages.page.SettingPage
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Plays the system's part for the app under Robolectric, and no more: creates the providers the
 * manifest declares, opens each activity the app starts (back stack, singleTask), closes finished
 * ones, and moves the main looper and the clock on with real time (the app's timers are threads).
 */
class AppDriver {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Controllers in back-stack order with the top last; current is the top controller's activity.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /** Intents for other apps (store, browser, chooser, home). */
    val external = ArrayList<Intent>()
    val current: Activity? get() = stack.lastOrNull()?.get()

    init {
        // Creates each content provider the package declares before any activity opens, as the
        // system does at process start.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /** Opens the manifest's launcher activity, or the given one. */
    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Activity {
        open(intent)
        return current!!
    }

    fun open(intent: Intent) {
        val name = intent.component?.className
        // An intent without an explicit component in this package is only recorded in external and
        // never opened.
        if (name == null || intent.component?.packageName != app.packageName) {
            external += intent
            return
        }
        // from here frames come with the clock, as on a screen: the app's endless animations
        // can't stall the idle that each lifecycle step runs
        ShadowChoreographer.setPaused(true)
        val clz = Class.forName(name).asSubclass(Activity::class.java)
        // launchMode is read from the manifest so that singleTask activities are reused.
        val mode = app.packageManager.getActivityInfo(ComponentName(app, clz), 0).launchMode
        // The lowest stack index holding an instance of the class, or -1.
        val existing = stack.indexOfFirst { it.get().javaClass == clz }
        // The old top is paused before the new activity is set up and stopped after it, in the
        // system's callback order.
        stack.lastOrNull()?.pause()
        if (mode == ActivityInfo.LAUNCH_SINGLE_TASK && existing >= 0) {
            // For singleTask with an instance already on the stack, everything above that instance
            // is stopped and destroyed. The instance then receives the intent, restarts and
            // resumes.
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).stop().destroy()
            stack.last().newIntent(intent).restart().resume()
        } else {
            val top = stack.lastOrNull()
            stack += Robolectric.buildActivity(clz, intent).setup()
            top?.stop()
        }
    }

    /** The user answers OK to the top activity's pending request, such as the VPN permission dialog. */
    fun answerOk() {
        // Waits up to 5 s for the top activity to start something for a result. A plain start
        // reports requestCode -1, so only a real request passes.
        check(runUntil(5_000) { (shadowOf(current!!).peekNextStartedActivityForResult()?.requestCode ?: -1) >= 0 })
        val top = stack.last()
        val request = shadowOf(top.get()).nextStartedActivityForResult
        // The result arrives between pause and resume, as when a dialog over the activity closes.
        top.pause()
        shadowOf(top.get()).receiveResult(request.intent, Activity.RESULT_OK, null)
        top.resume()
    }

    /** Opens MainActivity (or takes the one on top) and connects with its big button, through the permission dialog, into ResultPage. */
    fun connectFromMain(): MainActivity {
        // Takes the top MainActivity if there is one, otherwise launches it; step(300) lets it
        // settle before the click.
        val main = current as? MainActivity ?: launch(Intent(app, MainActivity::class.java)) as MainActivity
        step(300)
        main.binding.btnVBg.performClick()
        answerOk()
        // Done when ResultPage is on top and the VPN process state is back to Nothing.
        check(runUntil { current is ResultPage && VpnManager.processState == VpnManager.ProcessState.Nothing })
        return main
    }

    /** The user presses back on the top activity and the app's exit path runs. */
    fun back(until: () -> Boolean) {
        (current as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // On timeout the message lists the top class, its texts, the stack and the VPN state.
        check(runUntil(10_000, until)) { "back: ${current?.javaClass?.simpleName} ${texts()} ${stack.map { it.get().javaClass.simpleName }} ${VpnManager.processState}" }
    }

    /** One tick: the looper and clock move on, started activities open, finished ones close. */
    fun step(ms: Long = 20) {
        // Both clocks advance by ms: threads see the sleep, and the looper's posted tasks see
        // idleFor.
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        while (true) {
            // Robolectric hands started activities back newest first
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
            if (started.isNotEmpty()) {
                // Reversed so that activities open in the order they were started. continue
                // rechecks, since opening one can start more.
                started.asReversed().forEach { open(it) }
                continue
            }
            // The highest finishing controller on the stack is closed next; the loop ends when
            // none is finishing.
            val finishing = stack.lastOrNull { it.get().isFinishing } ?: break
            val wasTop = finishing === stack.last()
            stack.remove(finishing)
            // Only a finishing top hands over: the one below it restarts and resumes before the
            // finished one stops. A finishing activity lower down is only destroyed.
            if (wasTop) {
                finishing.pause()
                stack.lastOrNull()?.restart()?.resume()
                finishing.stop()
            }
            finishing.destroy()
        }
    }

    /** A new instance of the top activity takes its place; the old one is destroyed. */
    fun recreate() {
        val old = stack.removeAt(stack.size - 1)
        // The new instance is built from the old one's class and intent, and only then does the
        // old one go through pause, stop and destroy.
        stack += Robolectric.buildActivity(old.get().javaClass, old.get().intent).setup()
        old.pause().stop().destroy()
    }

    /** The user opens the settings over the top page and comes back: the page's [scanLine] stands still meanwhile. */
    fun coverAndReturn(scanLine: View) {
        val page = current!!
        open(Intent(app, SettingPage::class.java))
        // The position is read after settings have opened, so the scan line must not move during
        // the 500 ms step.
        val y = scanLine.translationY
        step(500)
        assertEquals("the scan runs on behind the settings", y, scanLine.translationY)
        back { current === page }
    }

    /** Runs until the condition holds; false if it did not within the time. */
    fun runUntil(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
        // A real-time deadline with 20 ms steps. The condition is checked once more after the
        // deadline, so a last-moment success still counts.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            step()
        }
        return condition()
    }

    /** The texts the top screen shows. */
    fun texts(view: View? = current?.window?.decorView): List<String> = when {
        // An invisible view is skipped together with all its children, and blank texts are
        // dropped.
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
