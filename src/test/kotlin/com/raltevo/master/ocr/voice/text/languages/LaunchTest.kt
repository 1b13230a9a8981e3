/*
 * Tests the launch path. First it checks the application class, the three hosts, the bundled
 * open-app ad ids and that MobileAds has started. WelcomePage then shows progress, checks the
 * install with a GET to the backend and opens MainActivity. The backend answers GET with lunge and
 * everything else with ok. After that answer cloakWhite is set, the open-app ad has been shown and
 * a session POST is sent. A referred install shows the loading ad instead of the open-app ad.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.os.Looper
import com.google.android.gms.ads.MobileAds
import com.raltevo.master.ocr.voice.text.languages.databinding.PageWelcomeBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp
import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * A factory, so each test starts its own server and closes it through use.
     */
    private val backend = { TestBackend { MockResponse().setBody(if (it.method == "GET") "lunge" else "ok") } }

    private fun shows(name: String) = readPreference(Tools.currentDate + name + "show", 0)

    @Test
    fun welcomeChecksInstallShowsOpenAdAndOpensMain() = backend().use { server ->
        val driver = AppDriver()
        assertTrue(driver.app is TurboApp)
        assertEquals(3, VpnManager.hosts.size)
        assertEquals(listOf("OPEN_APP-1", "OPEN_APP-2"), AdManager.getAd("OPEN_APP").ids)
        assertTrue(MobileAds.started)

        @Suppress("UNCHECKED_CAST")
        val welcome = driver.launch() as TurboActivity<PageWelcomeBinding>
        // The progress text is a positive whole number followed by a space and a percent sign.
        assertTrue(driver.runUntil(10_000) { welcome.binding.tvProgress.text.matches(Regex("[1-9]\\d* %")) })
        val check = server.next()!!
        assertTrue(check.path!!.startsWith("/ruben/imagen/inborn?daylight=" + RemoteStore.appId))
        assertTrue(driver.runUntil(30_000) { driver.current is MainActivity })
        assertTrue(readPreference("cloakWhite", false))
        assertEquals(1, shows("OPEN_APP"))
        assertEquals(0, shows("PAGE_LOADING"))
        // The request after the install check is a POST whose body carries the autumnal field.
        val session = server.next()!!
        assertEquals("POST", session.method)
        assertTrue(session.body.readUtf8().contains("\"autumnal\":\"chris\""))
    }

    @Test
    fun referredWhiteInstallShowsLoadingAdInstead() = backend().use {
        val driver = AppDriver()
        RemoteStore.setReferred(true)
        driver.launch()
        val end = System.currentTimeMillis() + 30_000
        // MainActivity is left unopened: one per process
        while (shows("PAGE_LOADING") == 0 && System.currentTimeMillis() < end) {
            // Idles by hand rather than through runUntil, so no started activity is opened.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertEquals(1, shows("PAGE_LOADING"))
        assertEquals(0, shows("OPEN_APP"))
    }
}
