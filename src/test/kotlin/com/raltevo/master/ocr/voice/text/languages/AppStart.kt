/*
 * Launches the app from its launcher activity under AppDriver and prints the screen each time its
 * class or texts change. It stops once MainActivity has been on top for more than 3 s, or after 60
 * s.
 */
package com.raltevo.master.ocr.voice.text.languages

import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (README), not a test: only -Dtest=AppStart runs it. Robolectric creates the
 * manifest's application; AppDriver opens the manifest's launcher activity and plays the system
 * until MainActivity has shown for a few seconds. Each screen is printed with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val driver = AppDriver()
        println("application: ${driver.app.javaClass.simpleName}")
        driver.launch()
        var shown = ""
        var mainSince = 0L
        driver.runUntil(60_000) {
            val screen = "${driver.current?.javaClass?.simpleName}: ${driver.texts().joinToString(" | ")}"
            if (screen != shown) println(screen).also { shown = screen }
            // mainSince is set the first time MainActivity is on top and is not reset if
            // MainActivity leaves.
            if (driver.current is MainActivity && mainSince == 0L) mainSince = System.currentTimeMillis()
            mainSince > 0 && System.currentTimeMillis() - mainSince > 3_000
        }
    }
}
