/*
 * Connects from MainActivity through the permission dialog, then checks that one connect ad was
 * shown today and that ResultPage shows its on image.
 */
package com.raltevo.master.ocr.voice.text.languages

import com.raltevo.master.ocr.voice.text.languages.page.ResultPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Test
    fun bigButtonConnectsThenShowsAdAndResultOn() {
        val driver = AppDriver()
        driver.connectFromMain()
        assertEquals(1, readPreference(Tools.currentDate + "PAGE_CONNECTshow", 0) as Int)
        val result = driver.current as ResultPage
        assertEquals(R.mipmap.ic_result_on, shadowOf(result.binding.ivResult.drawable).createdFromResId)
    }
}
