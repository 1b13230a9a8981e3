/*
 * Tests what happens to the VPN when the app goes to the background. A connected VPN is stopped
 * after a delay taken from the remote config. Coming back in time cancels the stop, and coming
 * back after a stop opens WelcomePage. A daily count under the date plus dis limits the stops.
 * Leaving is simulated by setting up an activity and then pausing and stopping it, with the main
 * looper's clock moved by hand.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.AdActivity
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp
import com.raltevo.master.ocr.voice.text.languages.page.SettingPage
import com.raltevo.master.ocr.voice.text.languages.page.WelcomePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    companion object {
        /**
         * A static flag, so reset attaches the empty listener only before the first test that
         * runs.
         */
        var attached = false
    }

    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val stops get() = readPreference(Tools.currentDate + "dis", 0)

    @Before
    fun reset() {
        if (!attached) VpnManager.attachListener(object : VpnManager.VpnListener {
            override fun onConnected() {}
            override fun onStopped() {}
        }).also { attached = true }
        VpnManager.processState = VpnManager.ProcessState.Nothing
        TurboApp.setVpnRestartPending(false)
        TurboApp.setTestPending(false)
    }

    /**
     * Connects the selected host's profile and idles the looper until the connection is in place.
     */
    private fun connect() {
        VpnManager.connectProfile(VpnManager.selectedHost!!.getProfile())
        looper.idle()
        assertTrue(VpnManager.connected)
    }

    private fun leave(clz: Class<out Activity> = SettingPage::class.java) =
        Robolectric.buildActivity(clz).setup().pause().stop()

    private fun welcomeStarted() = shadowOf(app).nextStartedActivity?.component?.className == WelcomePage::class.java.name

    @Test
    fun leavingStopsVpnAfterDelayAndComingBackOpensWelcome() {
        // The first argument is the daily stop limit and the second is the delay in seconds. Here
        // that means at most 2 stops, 3 s after leaving, so the VPN is still up at 2.9 s and down
        // at 3.1 s.
        RemoteStore.saveDisconnectLimits(2, 3)
        connect()
        val page = leave()
        looper.idleFor(Duration.ofMillis(2_900))
        assertTrue(VpnManager.connected)
        looper.idleFor(Duration.ofMillis(200))
        assertFalse(VpnManager.connected)
        assertEquals(1, stops)
        // Coming back after the stop starts WelcomePage and leaves no restart pending.
        page.restart()
        assertTrue(welcomeStarted())
        assertFalse(TurboApp.isVpnRestartPending())
    }

    @Test
    fun returnCancelsStopAndDailyLimitPreventsIt() {
        RemoteStore.saveDisconnectLimits(1, 1)
        connect()
        val page = leave()
        // Returning within the 1 s delay cancels the pending stop.
        page.restart().resume()
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(VpnManager.connected)
        assertEquals(0, stops)
        page.pause().stop()
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(1, stops)
        connect()
        // The one allowed stop is used up, so there is no delay, and leaving again stops nothing.
        assertNull(RemoteStore.getDisconnectDelayMillis())
        page.restart().resume().pause().stop()
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(VpnManager.connected)
        assertEquals(1, stops)
    }

    @Test
    fun connectInProgressIsStoppedAtOnceAndTestMarked() {
        // Leaving while a connect or a test connect is in progress stops the VPN at once, with no
        // delay, and marks a test as pending.
        for (state in listOf(VpnManager.ProcessState.Connect, VpnManager.ProcessState.ConnectByTest)) {
            TurboApp.setVpnRestartPending(false)
            TurboApp.setTestPending(false)
            VpnManager.markConnected()
            VpnManager.processState = state
            val page = leave()
            assertFalse(VpnManager.connected)
            assertTrue(TurboApp.isTestPending())
            page.restart()
            assertTrue(welcomeStarted())
            page.pause().stop().destroy()
        }
    }

    @Test
    fun adScreenLeavingWithNothingInProgressNeedsNoRestart() {
        VpnManager.markConnected()
        // Leaving from the ad screen with nothing in progress sets no restart, and returning opens
        // no WelcomePage.
        val ad = leave(AdActivity::class.java)
        assertFalse(TurboApp.isVpnRestartPending())
        ad.restart()
        assertFalse(welcomeStarted())
    }
}
