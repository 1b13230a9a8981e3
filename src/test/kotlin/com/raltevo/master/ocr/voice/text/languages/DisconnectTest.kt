/*
 * Connects, returns to MainActivity and presses the big button again to disconnect. It then checks
 * that the VPN is down, one disconnect ad was shown today and ResultPage shows its off image. Back
 * on MainActivity, the button shows its off image.
 */
package com.raltevo.master.ocr.voice.text.languages

import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import com.raltevo.master.ocr.voice.text.languages.page.ResultPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DisconnectTest {
    @Test
    fun bigButtonWhileConnectedStopsThenShowsAdAndResultOff() {
        val driver = AppDriver()
        val main = driver.connectFromMain()
        driver.back { driver.current is MainActivity }
        driver.step(300)
        // Cleared so this press is not measured against the press that connected.
        Tools.lastClickTime = 0
        main.binding.btnVBg.performClick()
        assertTrue(driver.runUntil(30_000) { driver.current is ResultPage })
        assertFalse(VpnManager.connected)
        assertEquals(1, readPreference(Tools.currentDate + "PAGE_DISCONNECTshow", 0) as Int)
        val result = driver.current as ResultPage
        assertEquals(R.mipmap.ic_result_off, shadowOf(result.binding.ivResult.drawable).createdFromResId)
        driver.back { driver.current is MainActivity }
        assertEquals(R.mipmap.ic_v_bg_off, shadowOf(main.binding.btnVBg.drawable).createdFromResId)
    }
}
