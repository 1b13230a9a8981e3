/*
 * Checks that opening WelcomePage, and later MainActivity, applies remote values. turbo_host
 * replaces the three built-in hosts, turbo_ad replaces NA_HOME's ids, turbofre and turbotime
 * become the disMax and disDelay preferences, and turbo_process switches new-connect mode. The
 * second round changes only the hosts and turbo_process. The selected host must follow the new
 * list, while NA_HOME keeps its ids from the first round.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.content.Intent
import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import com.raltevo.master.ocr.voice.text.languages.page.WelcomePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val hosts = """[{"host":"a.already.backend.example","name":"Remote A"}]"""
    private val ads = """{"display":5,"open":2,"ads":[{"name":"NA_HOME","ids":["remote-1"],"switch":"on","display":3,"open":1}]}"""

    @Test
    fun welcomeAndMainResumeApplyTheRemoteValues() {
        val driver = AppDriver()
        assertEquals(3, VpnManager.hosts.size)
        remoteTemplate("turbo_host" to hosts, "turbo_ad" to ads, "turbofre" to "4", "turbotime" to "9", "turbo_process" to "on")
        driver.launch(Intent(driver.app, WelcomePage::class.java))
        // runUntil polls for up to 3 s, since the remote values arrive after launch returns, not
        // during it.
        assertTrue(driver.runUntil(3_000) { VpnManager.hosts.map { it.name } == listOf("Remote A") })
        assertEquals(listOf("remote-1"), AdManager.getAd("NA_HOME").ids)
        assertEquals(4, readPreference("disMax", 0) as Int)
        assertEquals(9, readPreference("disDelay", 0) as Int)
        assertTrue(RemoteStore.isNewConnectEnabled())

        remoteTemplate("turbo_host" to hosts.replace("Remote A", "Remote B"), "turbo_process" to "off")
        driver.launch(Intent(driver.app, MainActivity::class.java))
        assertTrue(driver.runUntil(3_000) { VpnManager.selectedHost?.name == "Remote B" })
        assertEquals(false, RemoteStore.isNewConnectEnabled())
        assertEquals(listOf("remote-1"), AdManager.getAd("NA_HOME").ids)
    }
}
