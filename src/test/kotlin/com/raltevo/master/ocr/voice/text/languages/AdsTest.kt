/*
 * Robolectric tests of the ad loading, capping and switching rules. Each test writes an ad config
 * as JSON into RemoteStore, loads through PageLoader or NativeLoader, and idles the main looper so
 * loads and callbacks run. It then reads the show and click counters that readPreference keeps
 * under today's date. MobileAds.failLoads makes loads fail. reset clears that flag and the VPN
 * mark after every test, because both outlive the test that set them.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.os.Looper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.raltevo.master.ocr.voice.text.languages.adLoader.NativeLoader
import com.raltevo.master.ocr.voice.text.languages.adLoader.PageLoader
import com.raltevo.master.ocr.voice.text.languages.page.AdLayout
import com.raltevo.master.ocr.voice.text.languages.page.SettingPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val driver = AppDriver()
    private val activity by lazy { Robolectric.buildActivity(SettingPage::class.java).setup().get() }
    private val page = InterstitialAd::class.java
    /**
     * With no argument this runs only what is due now; idle(n) moves the clock n minutes and fires
     * the timers due in between.
     */
    private fun idle(min: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(min))
    /**
     * Writes the whole ad config as one JSON string: each vararg is one ad object, and display and
     * open set the config's top-level fields.
     */
    private fun ads(vararg ads: String, display: Int = 60, open: Int = 10) =
        RemoteStore.saveAds("""{"display":$display,"open":$open,"ads":[${ads.joinToString(",")}]}""")

    @After
    fun reset() {
        MobileAds.failLoads = false
        VpnManager.markDisconnected()
    }

    @Test
    fun loadersFollowBundledConfigAndShow() {
        val loader = AdManager.pageEnterLoader.pageLoader
        // Reading pageLoader starts a load at once, before the looper runs.
        assertTrue(loader.isLoading)
        idle()
        // No config was written, so the id comes from the bundled config.
        assertEquals("PAGE_ENTER-1", loader.adId)
        var ended = false
        loader.showAd(activity) { ended = true }
        idle()
        assertTrue(ended)
        // Showing uses up the cached ad and counts one show under today's date plus the name plus
        // show.
        assertNull(loader.ad)
        assertEquals(1, readPreference<Int>(Tools.currentDate + "PAGE_ENTERshow", 0))

        val layout = AdLayout(activity, null)
        AdManager.naHomeLoader.nativeLoader
        idle()
        AdManager.naHomeLoader.showAd(layout, activity)
        assertTrue(driver.texts(layout).contains("Ad NA_HOME-1"))
        // After the native ad is shown, the loader is loading again.
        assertTrue(AdManager.naHomeLoader.isLoading)
        idle()
    }

    @Test
    fun dailyCaps() {
        // Yesterday's total of 99 is written to check that only today's key counts toward the
        // caps.
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 86_400_000)
        saveData(yesterday + "show", 99)
        ads("""{"name":"A","ids":["a"],"switch":"on","display":2,"open":9}""", """{"name":"B","ids":["b"],"switch":"on","display":9,"open":9}""", display = 3)
        val a = AdManager.getAd("A")
        val b = AdManager.getAd("B")
        // A's own display cap is 2: one show leaves A open, and the second caps it.
        AdManager.recordShow("A")
        assertFalse(AdManager.isCapped(a))
        AdManager.recordShow("A")
        assertTrue(AdManager.isCapped(a))
        // B's own cap is 9, but after A's two shows, one show of B brings the total to the global
        // display cap of 3 and caps B too.
        assertFalse(AdManager.isCapped(b))
        AdManager.recordShow("B")
        assertTrue(AdManager.isCapped(b))
        assertEquals(3, readPreference<Int>(Tools.currentDate + "show", 0))

        // This config lifts the display caps to 9 and checks the open caps with clicks. One click
        // reaches A's own open cap of 1. B's own cap is 9, so B is capped only by the second click
        // overall, which reaches the global open cap of 2.
        ads("""{"name":"A","ids":["a"],"switch":"on","display":9,"open":1}""", """{"name":"B","ids":["b"],"switch":"on","display":9,"open":9}""", display = 9, open = 2)
        AdManager.recordClick("A")
        assertTrue(AdManager.isCapped(AdManager.getAd("A")))
        assertFalse(AdManager.isCapped(AdManager.getAd("B")))
        AdManager.recordClick("B")
        assertTrue(AdManager.isCapped(AdManager.getAd("B")))
        assertEquals(1, readPreference<Int>(Tools.currentDate + "Bclick", 0))
    }

    @Test
    fun idsInTurnThenRepeatThenIdle() {
        ads("""{"name":"T","ids":["t1","t2"],"switch":"on","display":9,"open":9}""")
        // n failed loads come before loads are let through. Traced: n=0 gives t1, 1 gives t2, 2
        // wraps to t1 and 3 gives t2. At n=4 both ids have failed twice, so the loader stops with
        // no ad.
        fun idAfterFailures(n: Int): String? {
            val loader = PageLoader("T")
            MobileAds.failLoads = n > 0
            loader.showAd(page)
            // each failed load asks for the next id at once
            repeat(n - 1) { shadowOf(Looper.getMainLooper()).runOneTask() }
            MobileAds.failLoads = false
            idle()
            assertTrue(loader.isNotLoading)
            // adId is read only when an ad was loaded, so a loader that gave up yields null.
            return loader.ad?.let { loader.adId }
        }
        assertEquals(listOf("t1", "t2", "t1", "t2", null), (0..4).map { idAfterFailures(it) })
    }

    @Test
    fun switchOpensAds() {
        // An on ad opens and an off ad stays closed. An empty string among the ids closes the ad,
        // and a name missing from the config is closed.
        ads("""{"name":"on","ids":["x"],"switch":"on"}""", """{"name":"refer","ids":["x"],"switch":"refer"}""",
            """{"name":"off","ids":["x"],"switch":"off"}""", """{"name":"empty","ids":["x",""],"switch":"on"}""")
        assertTrue(AdManager.getAd("on").isAdOpen())
        assertFalse(AdManager.getAd("refer").isAdOpen())
        assertFalse(AdManager.getAd("off").isAdOpen())
        assertFalse(AdManager.getAd("empty").isAdOpen())
        assertFalse(AdManager.getAd("unlisted").isAdOpen())
        // The refer ad opens only once cloakWhite is set; referred alone leaves it closed.
        RemoteStore.setReferred(true)
        assertFalse(AdManager.getAd("refer").isAdOpen())
        RemoteStore.setCloakWhite(true)
        assertTrue(AdManager.getAd("refer").isAdOpen())
        // Showing a closed ad returns the loader without starting a load.
        val closed = PageLoader("off").showAd(page)
        assertTrue(closed.isNotLoading)
    }

    @Test
    fun cacheVpnTagAndExpiry() {
        val loader = PageLoader("PAGE_TEST").showAd(page)
        idle()
        val first = loader.ad
        assertNotNull(first)
        // A second showAd while an ad is cached starts no load and keeps the same ad.
        assertTrue(loader.showAd(page).isNotLoading)
        assertSame(first, loader.ad)
        // Once the VPN is marked connected, the cached ad no longer serves and a new load begins.
        VpnManager.markConnected()
        assertTrue(loader.showAd(page).isLoading)
        idle()
        assertNotSame(first, loader.ad)
        assertTrue(loader.showAd(page).isNotLoading)
        // The newer ad, loaded at the idle above, is still held after 39 minutes and gone after
        // 40.
        idle(39)
        assertNotNull(loader.ad)
        idle(1)
        assertNull(loader.ad)
    }

    @Test
    fun missingAdsFallBackToElse() {
        // PAGE_OUT is not in the config, so showing it falls back to PAGE_ELSE. The show counts
        // under PAGE_ELSE and the end callback runs once.
        AdManager.pageElseLoader.pageLoader
        idle()
        var ended = 0
        PageLoader("PAGE_OUT").showAd(activity) { ended++ }
        idle()
        assertEquals(1, ended)
        assertEquals(1, readPreference<Int>(Tools.currentDate + "PAGE_ELSEshow", 0))
        assertNotNull(AdManager.pageElseLoader.ad)

        val layout = AdLayout(activity, null)
        AdManager.naElseLoader.nativeLoader
        idle()
        // NA_HOST is also missing from the config, so it shows the NA_ELSE ad.
        NativeLoader("NA_HOST").showAd(layout, activity)
        assertTrue(driver.texts(layout).contains("Ad NA_ELSE-1"))
        idle()
    }
}
