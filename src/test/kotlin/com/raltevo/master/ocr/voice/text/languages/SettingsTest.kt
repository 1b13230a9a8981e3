/*
 * Taps SettingPage's rate, share and policy buttons and checks the intent each sends out. Each
 * intent is taken from driver.external after one driver step. Rate opens the store's web page for
 * this package, until a store app resolves the market link, from then on it targets that app.
 * Share wraps a text/plain ACTION_SEND with the same web link in a chooser, and policy views the
 * policy string resource. When nothing can open the policy link, no intent is recorded and "Can
 * not launch" must appear.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import com.raltevo.master.ocr.voice.text.languages.page.SettingPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own driver and page.
     */
    private val driver = AppDriver()
    private val page = driver.launch(Intent(driver.app, SettingPage::class.java)) as SettingPage

    /**
     * Returns and removes the last intent driver.external recorded, or null when the tap recorded
     * none, so each click sees only its own intent.
     */
    private fun click(button: View): Intent? {
        Tools.lastClickTime = 0
        button.performClick()
        driver.step()
        return driver.external.removeLastOrNull()
    }

    @Test
    fun rateShareAndPolicyOpenTheirPages() {
        val pkg = driver.app.packageName
        val web = "https://play.google.com/store/apps/details?id=$pkg"
        val rate = click(page.binding.btnRate)!!
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(web, rate.dataString)

        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")).setPackage("com.android.vending")
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } }
        // Registering a resolver for the market intent is what moves the rate button from the web
        // link to the store app.
        shadowOf(driver.app.packageManager).addResolveInfoForIntent(market, store)
        val rateStore = click(page.binding.btnRate)!!
        assertEquals("market://details?id=$pkg", rateStore.dataString)
        assertEquals("com.android.vending", rateStore.`package`)

        val chooser = click(page.binding.btnShare)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(web, send.getStringExtra(Intent.EXTRA_TEXT))

        val policy = click(page.binding.btnPolicy)!!
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals(driver.app.getString(R.string.policy), policy.dataString)
    }

    @Test
    fun noAppToOpenShowsCanNotLaunch() {
        // With checkActivities on, startActivity fails for an intent that no activity resolves, as
        // the policy link has none here.
        @Suppress("DEPRECATION") shadowOf(driver.app).checkActivities(true)
        assertEquals(null, click(page.binding.btnPolicy))
        assertTrue(driver.runUntil(3_000) { "Can not launch" in driver.texts() })
    }
}
