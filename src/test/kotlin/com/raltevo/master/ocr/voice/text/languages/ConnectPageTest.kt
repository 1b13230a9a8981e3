/*
 * Checks the new connect mode through MainActivity's big button. With the mode on, connecting
 * shows the scan and test ads instead of the connect ad. Disconnecting then passes through
 * ConnectPage, whose label reads only Scanning and Disconnecting, and reaches ResultPage without
 * showing a disconnect ad.
 */
package com.raltevo.master.ocr.voice.text.languages

import com.raltevo.master.ocr.voice.text.languages.page.ConnectPage
import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import com.raltevo.master.ocr.voice.text.languages.page.ResultPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectPageTest {
    private fun shows(name: String) = readPreference(Tools.currentDate + name + "show", 0)

    @Test
    fun newConnectModeRunsConnectPageBothWays() {
        val driver = AppDriver()
        RemoteStore.saveNewConnectMode("on")
        val main = driver.connectFromMain()
        assertEquals(0, shows("PAGE_CONNECT"))
        assertTrue(shows("PAGE_SCAN") > 0 && shows("PAGE_TEST") > 0)
        driver.back { driver.current is MainActivity }
        driver.step(300)
        // Cleared so the second press is not measured against the first.
        Tools.lastClickTime = 0
        main.binding.btnVBg.performClick()
        assertTrue(driver.runUntil(10_000) { driver.current is ConnectPage })
        driver.coverAndReturn((driver.current as ConnectPage).binding.ivScanning)
        val labels = mutableSetOf<String>()
        assertTrue(driver.runUntil(40_000) {
            (driver.current as? ConnectPage)?.let { labels += it.binding.tv.text.toString().substringBefore(" ") }
            driver.current is ResultPage
        })
        assertFalse(VpnManager.connected)
        assertEquals(setOf("Scanning", "Disconnecting"), labels - "")
        assertEquals(0, shows("PAGE_DISCONNECT"))
    }
}
