/*
 * Drives the pelreNex config tasks against Firebase Remote Config, with the template given through
 * a system property that names a temp file. A ConfigManager wraps the Remote Config instance and a
 * ConfigService wraps that manager. Each fetch task is a Callable run through offMain. The tests
 * expect three things: the first fetch answers the value it activated and later fetch tasks keep
 * answering it; a missing or bad template answers empty and a retry task can still pick up a later
 * good one; and the loader task hands back a holder whose callable yields a working ConfigManager.
 */
package com.raltevo.master.ocr.voice.text.languages

import com.google.android.gms.internal.measurement.pTpTTTpO_2
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pelreNex.ConfigFetchRetryTask
import pelreNex.ConfigFetchTask
import pelreNex.ConfigLoader
import pelreNex.ConfigLoaderTask
import pelreNex.ConfigManager
import pelreNex.ConfigService
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PelreNexTest {
    private val manager = ConfigManager(Firebase.remoteConfig)
    private val service = ConfigService(manager)

    /**
     * Runs the task on a new single-thread executor and blocks on get(), so the fetch happens off
     * the test thread. An exception thrown by the task comes out of get() as an
     * ExecutionException.
     */
    private fun <T> offMain(task: Callable<T>): T = Executors.newSingleThreadExecutor().submit(task).get()

    @After
    fun clear() {
        // Without this, a template named by one test would still be in effect for the next.
        System.clearProperty("firebase.remoteconfig.template")
    }

    @Test
    fun fetchTasksAnswerTheActivatedValue() {
        remoteTemplate("key_a" to "one")
        assertEquals("", Firebase.remoteConfig.getString("key_a"))
        assertEquals("one", offMain(ConfigFetchTask(service, "firebase", "key_a", "app")))
        remoteTemplate("key_a" to "two")
        // The answer stays "one" although the template now holds "two", because the value first
        // activated through this service is kept.
        assertEquals("one", offMain(ConfigFetchTask(service, "firebase", "key_a", "app")))
    }

    @Test
    fun failedFetchAnswersEmptyAndFetchesAgainLater() {
        // clear() removed the property, so no template is named and the fetch answers empty. After
        // that, the retry task gives empty on the bad template and "later" once a good one is
        // written.
        assertEquals("", offMain(ConfigFetchTask(service, "firebase", "key_b", "app")))
        remoteTemplateText("{bad")
        assertEquals("", offMain(ConfigFetchRetryTask(service, "firebase", "key_b", "app")))
        remoteTemplate("key_b" to "later")
        assertEquals("later", offMain(ConfigFetchRetryTask(service, "firebase", "key_b", "app")))
    }

    @Test
    fun loaderTaskGivesTheRemoteConfigLoader() {
        remoteTemplate("key_c" to "loaded")
        // call() runs on the test thread here. Only the holder's callable goes through offMain.
        val holder = ConfigLoaderTask(manager, "firebase").call() as pTpTTTpO_2
        assertEquals("internal.remoteConfig", holder.name)
        assertTrue(holder.callable is ConfigLoader)
        val store = offMain(holder.callable) as ConfigManager
        assertEquals("loaded", store.fetch("firebase", "key_c", "app"))
    }
}
