/*
 * Checks MainActivity's duration text: after a connect it counts up and reaches 2 to 9 seconds
 * within 5 s of returning, and after a stop and the result screen it reads zero again.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.content.Intent
import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import com.raltevo.master.ocr.voice.text.languages.page.ResultPage
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DurationTest {
    @Test
    fun mainShowsTimeSinceResultPageStartedTheClock() {
        val driver = AppDriver()
        driver.launch(Intent(driver.app, MainActivity::class.java))
        // a new main screen attaches the VPN listener again
        driver.recreate()
        val main = driver.connectFromMain()
        driver.back { driver.current is MainActivity }
        // The failure message is the current text, showing where the clock stood.
        assertTrue(main.binding.tvDuration.text.toString(), driver.runUntil(5_000) { main.binding.tvDuration.text.matches(Regex("00:00:0[2-9]")) })
        VpnManager.stopVpn()
        assertTrue(driver.runUntil(10_000) { driver.current is ResultPage })
        driver.back { driver.current is MainActivity }
        assertTrue(driver.runUntil(3_000) { main.binding.tvDuration.text == "00:00:00" })
    }
}
