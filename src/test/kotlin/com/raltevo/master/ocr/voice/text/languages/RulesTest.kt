/*
 * Tests several pieces in turn. It covers RemoteStore's referral, new-connect and disconnect-limit
 * rules, and its refusal of bad hosts and ads. It also covers TimeTool's timing and VpnManager's
 * reconnect, stop and clock. idleUntil polls a condition while draining the main looper every 20
 * ms, until the condition holds or the time runs out.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Sleeping between idles lets work on other threads move on. The final done() check means a
     * condition that turns true during the last idle still counts; otherwise the result is false
     * on timeout.
     */
    private fun idleUntil(ms: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return done()
    }

    @Test
    fun referralNeedsBothFlagsAndDecidesNewConnectModes() {
        val store = RemoteStore
        assertFalse(store.isNewConnectEnabled())
        store.saveNewConnectMode("refer")
        store.setReferred(true)
        assertFalse(store.isReferralActive() || store.isNewConnectEnabled())
        store.setReferred(false)
        store.setCloakWhite(true)
        assertFalse(store.isReferralActive() || store.isNewConnectEnabled())
        store.setReferred(true)
        assertTrue(store.isReferralActive() && store.isNewConnectEnabled())
        store.saveNewConnectMode("other")
        assertFalse(store.isNewConnectEnabled())
        store.setReferred(false)
        store.saveNewConnectMode("on")
        store.saveNewConnectMode("")
        assertTrue(store.isNewConnectEnabled())
    }

    @Test
    fun displayDelayIsNullAtTheDailyLimit() {
        // By default the delay is 40 000 ms and two disconnects reach the limit, after which the
        // delay is null. saveDisconnectLimits(3, 5) lifts the limit above the current count of 2
        // and gives 5 000 ms, so its second argument counts seconds.
        assertEquals(40_000L, RemoteStore.getDisconnectDelayMillis())
        RemoteStore.incrementDisconnectCount()
        assertEquals(40_000L, RemoteStore.getDisconnectDelayMillis())
        RemoteStore.incrementDisconnectCount()
        assertNull(RemoteStore.getDisconnectDelayMillis())
        RemoteStore.saveDisconnectLimits(3, 5)
        assertEquals(5_000L, RemoteStore.getDisconnectDelayMillis())
    }

    @Test
    fun emptyOrBadHostsAndAdsKeepTheStoredValues() {
        val ads = RemoteStore.getLocalAd()
        val display = AdManager.getAd("OPEN_APP").display
        // The bad ad texts are empty, unparsable, missing "ads", and "ads" not being an array.
        // Each must leave both the stored ad text and OPEN_APP's display unchanged. The bad text
        // is the assertion message, so a failure names it.
        for (bad in listOf("", "{", """{"display":1,"open":1}""", """{"display":1,"open":1,"ads":"x"}""")) {
            RemoteStore.saveAds(bad)
            assertEquals(bad, ads, RemoteStore.getLocalAd())
            assertEquals(bad, display, AdManager.getAd("OPEN_APP").display)
        }
        val hosts = RemoteStore.getLocalHost()
        val inUse = VpnManager.hosts
        // An empty string, non-JSON, an object and an empty array must each leave the stored host
        // text and the hosts in use unchanged.
        for (bad in listOf("", "not json", "{}", "[]")) {
            RemoteStore.saveHosts(bad)
            assertEquals(bad, hosts, RemoteStore.getLocalHost())
            assertEquals(bad, inUse, VpnManager.hosts)
        }
    }

    @Test
    fun timeToolRisesToTheEndWithinMaxAndChecksOnlyAfterMin() {
        for (ending in listOf(false, true)) {
            val start = System.currentTimeMillis()
            var firstCheck = 0L
            var end = 0L
            var arrivals = 0
            val progress = ArrayList<Float>()
            // With 1 and 2, the first check must come no earlier than about 950 ms. The end must
            // fall within 1.0–1.9 s when the check answers true, and within 1.9–3.5 s when it
            // never does. Progress is recorded only up to the end.
            val tool = TimeTool(1, 2, {
                if (firstCheck == 0L) firstCheck = System.currentTimeMillis() - start
                ending
            }) { p, arrive ->
                if (end == 0L) progress += p
                if (arrive && end == 0L) end = System.currentTimeMillis() - start
                if (arrive) arrivals++
            }
            tool.start(null)
            assertTrue(idleUntil(5_000) { end > 0 })
            // A second arrive within the next 300 ms fails the test, because arrive must come
            // exactly once.
            assertFalse(idleUntil(300) { arrivals > 1 })
            assertTrue("$firstCheck", firstCheck >= 950)
            assertTrue("$end", end in (if (ending) 1_000L..1_900L else 1_900L..3_500L))
            assertEquals(progress.sorted(), progress)
            assertEquals(100f, progress.last())
        }
    }

    @Test
    fun vpnReloadSwallowsOneStopAndClockCountsWhileConnected() {
        var connects = 0
        var stops = 0
        VpnManager.attachListener(object : VpnManager.VpnListener {
            override fun onConnected() { connects++ }
            override fun onStopped() { stops++ }
        })
        VpnManager.connectProfile(VpnManager.selectedHost!!.getProfile())
        assertTrue(idleUntil(1_000) { connects == 1 })
        // A second connectProfile while connected must raise onConnected again with no onStopped.
        VpnManager.connectProfile(VpnManager.selectedHost!!.getProfile())
        assertTrue(idleUntil(1_000) { connects == 2 })
        assertEquals(0, stops)
        assertTrue(VpnManager.connected)

        val duration = VpnManager.duration
        VpnManager.startTimer()
        assertTrue(idleUntil(3_500) { duration.value == "00:00:02" })
        VpnManager.resetTimer()
        assertTrue(idleUntil(1_500) { duration.value == "00:00:00" })

        VpnManager.stopVpn()
        assertTrue(idleUntil(1_000) { stops == 1 })
        // After stopVpn the clock must stay at 00:00:00 for 1.5 s, while the earlier start counted
        // to 00:00:02 during the connection.
        VpnManager.startTimer()
        assertFalse(idleUntil(1_500) { duration.value != "00:00:00" })
    }
}
