/*
 * Tests event upload to a local TestBackend. An event whose upload fails is stored in tDataStore
 * and sent again in upload rounds that run every 20 s on the main looper, and each round sends at
 * most ten events. The install event is sent until one upload succeeds and never again after that.
 * code sets the status of every response and is read from the server's thread, hence @Volatile.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.os.Looper
import com.raltevo.master.ocr.voice.text.languages.turboModel.TData
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EventUploadTest {
    /**
     * The store is emptied whenever a test instance is made, so counts start at zero.
     */
    private val box = TurboDataTool.tDataStore.apply { removeAll() }
    @Volatile private var code = 200
    private val backend = TestBackend { MockResponse().setResponseCode(code) }

    @After
    fun close() = backend.close()

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls in real time for up to 10 s, then asserts once more so that a timeout fails.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    /** Moves the clock through the 20 s upload rounds until one sends (at most three rounds). */
    private fun nextRound(): RecordedRequest? {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
            backend.next(1)?.let { return it }
        }
        return null
    }

    private fun events(request: RecordedRequest?) = JSONArray(request!!.body.readUtf8())

    @Test
    fun failedEventStoredAndSentAgain() {
        code = 500
        TurboDataTool.uploadEvent(TurboDataTool.buildExtendedParams())
        val first = backend.next()!!
        assertEquals("POST /ruben/event", "${first.method} ${first.requestUrl!!.encodedPath}")
        // The id under prick.ann shows that the resent event is the same one.
        val id = events(first).getJSONObject(0).getJSONObject("prick").getString("ann")
        until { box.count() == 1L }
        code = 200
        assertEquals(id, events(nextRound()).getJSONObject(0).getJSONObject("prick").getString("ann"))
        until { box.count() == 0L }
    }

    @Test
    fun resendsTenRecentEventsPerRound() {
        val now = System.currentTimeMillis()
        // Twelve fresh events plus one four days old. Rounds send 10, then 2. The old event is
        // never sent and stays in the store.
        box.put((1..12).map { TData("""{"n":$it}""") } + TData("""{"old":1}""").apply { createTime = now - 4 * 86_400_000L })
        assertEquals(10, events(nextRound()).length())
        until { box.count() == 3L }
        assertEquals(2, events(nextRound()).length())
        until { box.count() == 1L }
        assertNull(nextRound())
        assertEquals(1L, box.count())
    }

    @Test
    fun installEventUploadedOnce() {
        code = 500
        TurboDataTool.uploadInstallEvent(TurboDataTool.buildInstallParams(null))
        backend.next()!!
        until { box.count() == 1L }
        // The upload flag stays false while the install event has only failed.
        assertEquals(false, RemoteStore.isUploadInstalled())
        code = 200
        assertTrue(events(nextRound()).getJSONObject(0).has("mullein"))
        until { RemoteStore.isUploadInstalled() && box.count() == 0L }
        TurboDataTool.uploadInstallEvent(TurboDataTool.buildInstallParams(null))
        // After a success, a second install upload sends no request.
        assertNull(backend.next(1))
    }
}
