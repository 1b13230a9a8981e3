/*
 * Opens MainActivity, waits for the PAGE_ENTER ad and taps the host list button. HostsPage must
 * then show one row per VpnManager host in the same order, with only the selected host checked and
 * today's PAGE_ENTERshow count at 1. Tapping another row must return to MainActivity with that
 * host selected and named on btnList. After driver.answerOk() the VPN must connect.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.content.Intent
import android.widget.CheckedTextView
import com.raltevo.master.ocr.voice.text.languages.page.HostsPage
import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServersTest {
    @Test
    fun listShowsHostsAndTappedOneConnects() {
        val driver = AppDriver()
        val main = driver.launch(Intent(driver.app, MainActivity::class.java)) as MainActivity
        assertTrue(driver.runUntil(5_000) { AdManager.pageEnterLoader.ad != null })
        main.binding.btnList.performClick()
        assertTrue(driver.runUntil(5_000) { driver.current is HostsPage })
        assertEquals(1, readPreference(Tools.currentDate + "PAGE_ENTERshow", 0) as Int)
        val list = (driver.current as HostsPage).binding.list
        // Measuring and laying out at 1080x1920 makes the list create its row views, so childCount
        // and getChildAt can see them.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<CheckedTextView>(R.id.tvHost) }
        assertEquals(VpnManager.hosts.map { it.name }, rows.map { it.text.toString() })
        val selected = VpnManager.hosts.indexOf(VpnManager.selectedHost)
        assertEquals(listOf(selected), rows.indices.filter { rows[it].isChecked })
        // The index wraps to the next row: with 3 rows and row 2 selected, row 0 is tapped.
        val other = (selected + 1) % rows.size
        // Cleared so the time of the earlier btnList tap has no effect on this one.
        Tools.lastClickTime = 0
        rows[other].performClick()
        assertTrue(driver.runUntil(5_000) { driver.current is MainActivity })
        assertEquals(VpnManager.hosts[other], VpnManager.selectedHost)
        assertEquals(VpnManager.hosts[other].name, main.binding.btnList.text.toString())
        driver.answerOk()
        assertTrue(driver.runUntil(5_000) { VpnManager.connected })
    }
}
