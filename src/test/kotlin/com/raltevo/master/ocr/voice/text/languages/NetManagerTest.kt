/*
 * Checks NetManager.requestData against a local TLS backend. The callback must give true only for
 * status 200 with the body exactly "lunge"; a trailing space, 201 or 500 must give false.
 */
package com.raltevo.master.ocr.voice.text.languages

import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetManagerTest {
    private fun white(code: Int, body: String): Boolean? {
        TestBackend { MockResponse().setResponseCode(code).setBody(body) }.use {
            val result = LinkedBlockingQueue<Boolean>()
            NetManager.requestData { result.put(it) }
            // poll gives null if the callback has not run within 10 s, so the helper returns
            // Boolean? and a missing answer fails every equality check.
            return result.poll(10, TimeUnit.SECONDS)
        }
    }

    @Test
    fun onlyLungeWith200IsWhite() {
        assertEquals(true, white(200, "lunge"))
        assertEquals(false, white(200, "lunge "))
        assertEquals(false, white(201, "lunge"))
        assertEquals(false, white(500, "lunge"))
    }
}
