/*
 * Runs a countdown of maxSeconds on a java.util.Timer thread and posts percent progress to the
 * main thread. Once minSeconds have passed, every tick where endCheck returns true raises a
 * multiplier on the per-tick decrement, so the countdown speeds up. A lifecycle ON_PAUSE stops it.
 * The final report is progressCallback(100f, true), issued once.
 */
package com.raltevo.master.ocr.voice.text.languages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class TimeTool(
    val minSeconds: Int,
    val maxSeconds: Int,
    private var endCheck: () -> Boolean,
    private val progressCallback: (Float, Boolean) -> Unit
) {

    private val minMillis = minSeconds * 1000L
    private val maxMillis = maxSeconds * 1000L

    private var timer: Timer? = null
    private var remainingMs = maxMillis

    /**
     * start overwrites this with 50. count multiplies the amount subtracted on each tick.
     */
    private var period = 20L
    private var count = 1

    fun setEndCheck(endCheck: () -> Boolean) {
        this.endCheck = endCheck
    }

    fun start(
        lifecycle: Lifecycle?
    ) {
        lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    stop()
                }

                else -> {}
            }
        })
        // State resets on every start, even if a timer is already running.
        remainingMs = maxMillis
        period = 50
        count = 1

        // A second start while running adds another observer but schedules no second task.
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    onTick(remainingMs)
                    // Example: maxSeconds 10 gives 10000 ms, or 200 ticks of 50 ms. After endCheck
                    // succeeds once, count is 2 and ticks subtract 100 ms. Each later success adds
                    // another 50 ms.
                    remainingMs -= period * count
                    if (remainingMs <= 0) {
                        onFinish()
                        // the end is reported once: later ticks would show the ad and navigate again
                        stop()
                    }
                }
            }, period, period)
        }
    }

    private fun onTick(time: Long) {
        val elapsed = maxMillis - time
        // Example: 2500 ms elapsed of 10000 gives 25f.
        val progress = elapsed.toFloat() / maxMillis * 100f

        CoroutineScope(Dispatchers.Main).launch {
            progressCallback(progress, false)
        }

        // endCheck is never consulted before minMillis, so the countdown cannot accelerate before
        // then.
        if (elapsed < minMillis) return

        if (endCheck()) {
            incrementCount()
        }
    }

    private fun incrementCount() {
        count += 1
    }

    private fun onFinish() {
        CoroutineScope(Dispatchers.Main).launch {
            progressCallback(100f, true)
        }
    }

    fun stop() {
        timer?.cancel()
        timer?.purge()
        // Clearing the reference lets a later start create a fresh Timer, because a cancelled
        // Timer cannot be reused.
        timer = null
    }
}
