/*
 * Tests Tools.fetchInstallReferrer against a fake Play Store. playStore() installs a package
 * holding the store's referrer service and binds that component to an IGetInstallReferrerService
 * stub, whose c() answers a Bundle carrying the current referrer field. fetch() sets that field,
 * runs the fetch, drains the main looper and reads the isRefer preference. The tests expect three
 * things: a referred install sets isRefer and posts one event to /ruben/event carrying the
 * referrer text; once the install is marked uploaded, further fetches post nothing; and each
 * listed ad source counts as referred while a google-play organic referrer does not.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.content.ComponentName
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
    /**
     * The stub's c() reads this at request time, so it must be set before fetchInstallReferrer
     * runs.
     */
    private var referrer = ""

    @Before
    fun playStore() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = store.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
            services = arrayOf(ServiceInfo().apply { packageName = store.packageName; name = store.className })
        })
        shadowOf(app).setComponentNameAndServiceForBindService(store,
            object : IGetInstallReferrerService.Stub() {
                override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
            })
    }

    private fun fetch(value: String): Boolean {
        referrer = value
        Tools.fetchInstallReferrer(app)
        // Idling lets the posted bind and reply callbacks run, so isRefer is read only after the
        // referrer has been handled.
        shadowOf(Looper.getMainLooper()).idle()
        return readPreference("isRefer", false)
    }

    @Test
    fun referredInstallMarkedAndUploadedOnce() {
        TestBackend { MockResponse() }.use { backend ->
            assertTrue(fetch("utm_source=google&gclid=abc"))
            val request = backend.next()!!
            assertEquals("/ruben/event", request.requestUrl!!.encodedPath)
            val click = JSONArray(request.body.readUtf8()).getJSONObject(0).getJSONObject("mullein")
            assertEquals("utm_source=google&gclid=abc", click.getString("awl"))
            // Waits up to about 5 s (101 tries of 50 ms) for the upload to be marked, because it
            // completes away from the test thread. After that, the organic fetch must leave
            // isRefer false and post nothing within 2 s.
            for (i in 0..100) if (!RemoteStore.isUploadInstalled()) Thread.sleep(50)
            assertEquals(false, fetch("utm_source=organic"))
            assertNull(backend.next(2))
        }
    }

    @Test
    fun referralSourcesIgnoreCase() {
        // Puts the store in the uploaded state the first test waits for, so these fetches test
        // only the isRefer decision.
        RemoteStore.markInstallUploaded()
        for (source in listOf("FB4A", "gclid", "YouTubeAds", "bytedance", "adjust", "Facebook")) {
            assertTrue(source, fetch("utm_source=$source&x=1"))
            // Each referred fetch is followed by an organic one, which shows the flag is set back
            // to false rather than kept from the previous source.
            assertEquals(false, fetch("utm_source=google-play&utm_medium=organic"))
        }
    }
}
