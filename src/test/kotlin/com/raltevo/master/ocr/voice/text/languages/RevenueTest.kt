/*
 * Shows a PAGE_CONNECT interstitial from SettingPage and inspects both the paid-event upload and
 * the FirebaseAnalytics log lines. MobileAds.paidValue and paidPrecision set what the ad reports
 * as paid, and close() restores them to 1200 micros and precision 3 so every test starts alike.
 * Each showAd() idles the main looper so the loader can load, shows the ad, idles again, then
 * takes the next POST to /ruben/event and returns the first object of its JSON array body.
 * Precision codes 0 to 3 must be named UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED and PRECISE, and any
 * other code Invalid.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.os.Looper
import com.google.android.gms.ads.MobileAds
import com.raltevo.master.ocr.voice.text.languages.page.SettingPage
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RevenueTest {
    /**
     * Runs before the activity field below, since Kotlin runs init blocks and property
     * initializers in declaration order.
     */
    init { AppDriver() }
    private val activity = Robolectric.buildActivity(SettingPage::class.java).setup().get()
    /**
     * Created per test instance, because JUnit builds a new instance for each test. close() then
     * frees port 443 for the next test.
     */
    private val backend = TestBackend { MockResponse() }

    @After
    fun close() {
        backend.close()
        MobileAds.paidValue = 1200L
        MobileAds.paidPrecision = 3
    }

    /**
     * The space after the event name keeps a longer event name that starts with this one from
     * being counted.
     */
    private fun logged(event: String) =
        ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("$event ") }

    /** Shows a PAGE_CONNECT ad and returns the revenue event the backend received. */
    private fun showAd(): JSONObject {
        val loader = AdManager.pageConnectLoader.pageLoader
        shadowOf(Looper.getMainLooper()).idle()
        loader.showAd(activity) {}
        shadowOf(Looper.getMainLooper()).idle()
        val request = backend.next()!!
        assertEquals("POST /ruben/event", "${request.method} ${request.requestUrl!!.encodedPath}")
        return JSONArray(request.body.readUtf8()).getJSONObject(0)
    }

    @Test
    fun paidEventUploadedAndLogged() {
        val event = showAd()
        val revenue = event.getJSONObject("caviness")
        assertEquals("USD", revenue.getString("hyannis"))
        assertEquals(1200, revenue.getInt("loblolly"))
        assertEquals("PAGE_CONNECT-1", revenue.getString("rasp"))
        assertEquals("PAGE_CONNECT", revenue.getString("vivacity"))
        assertEquals("InterstitialAd", revenue.getString("rivet"))
        assertEquals("PRECISE", revenue.getString("peculiar"))
        assertEquals(RemoteStore.appId, event.getJSONObject("prick").getString("daylight"))
        // the paid value is in micros: 1200 of them are 0.0012 USD, short of the one-cent total
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("Ad_Impression_Revenue ") && "value=0.0012," in it.msg })
        assertEquals(0, logged("Total_Ads_Revenue_001"))
        assertEquals(0.0012f, readPreference("turboPrice", 1f), 1e-7f)
    }

    @Test
    fun totalRevenueOncePastOneCent() {
        MobileAds.paidValue = 4000L
        val precisions = listOf(0, 1, 2, 7).map {
            MobileAds.paidPrecision = it
            showAd().getJSONObject("caviness").getString("peculiar")
        }
        // Precision 7 falls outside the known codes and must be named Invalid.
        assertEquals(listOf("UNKNOWN", "ESTIMATED", "PUBLISHER_PROVIDED", "Invalid"), precisions)
        assertEquals(4, logged("Ad_Impression_Revenue"))
        // At 4000 micros each ad adds 0.004 USD. The running total reaches 0.012 on the third ad,
        // which logs Total_Ads_Revenue_001 once with that value. The fourth ad leaves 0.004 in
        // turboPrice, so the total starts again after it is logged.
        assertEquals(1, logged("Total_Ads_Revenue_001"))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("Total_") && "value=0.012" in it.msg })
        assertEquals(0.004f, readPreference("turboPrice", 0f), 1e-6f)
    }
}
