/*
 * Walks the speed-test path. With referral and cloak white set, tapping btnSpeed and answering OK
 * must reach ProcessPage, and once the scan view is covered and returned the VPN is connected.
 * Each poll then raises the device's traffic totals by 1 kB sent and 4 kB received until
 * ResultSpeedPage opens. The shown download rate must be about four times the upload rate.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.content.Intent
import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import com.raltevo.master.ocr.voice.text.languages.page.ProcessPage
import com.raltevo.master.ocr.voice.text.languages.page.ResultSpeedPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrafficStats

@RunWith(RobolectricTestRunner::class)
class SpeedTest {
    @Test
    fun speedButtonConnectsScansTestsAndShowsRates() {
        val driver = AppDriver()
        // Both flags are needed for the referral state to count as active.
        RemoteStore.setReferred(true)
        RemoteStore.setCloakWhite(true)
        val main = driver.launch(Intent(driver.app, MainActivity::class.java)) as MainActivity
        driver.step(300)
        main.binding.btnSpeed.performClick()
        driver.answerOk()
        assertTrue(driver.runUntil(30_000) { driver.current is ProcessPage })
        driver.coverAndReturn((driver.current as ProcessPage).binding.ivScanning)
        assertTrue(VpnManager.connected)
        var sent = 0
        // each step speeds up once its ad is ready, well before its 20 s
        assertTrue(driver.runUntil(30_000) {
            // the device sends 1 kB and receives 4 kB each tick
            ShadowTrafficStats.setTotalTxBytes(1_000 * ++sent)
            ShadowTrafficStats.setTotalRxBytes(4_000 * sent)
            driver.current is ResultSpeedPage
        })
        val speed = driver.current as ResultSpeedPage
        assertTrue(driver.runUntil(5_000) { speed.binding.tvUpload.text.endsWith("kB/s") })
        // Turns a text such as "12.5 kB/s" into 12.5.
        val rate = { s: CharSequence -> s.removeSuffix(" kB/s").toString().toDouble() }
        // Receiving 4 kB for every 1 kB sent should give a 4:1 ratio. The 0.5 tolerance allows for
        // polls falling unevenly between rate samples.
        assertEquals(4.0, rate(speed.binding.tvDownload.text) / rate(speed.binding.tvUpload.text), 0.5)
    }
}
