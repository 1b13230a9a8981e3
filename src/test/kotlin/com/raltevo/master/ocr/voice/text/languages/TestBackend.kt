package com.raltevo.master.ocr.voice.text.languages

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Plays the app's backend (already.backend.example) on this machine: MockWebServer over TLS on
 * port 443. Surefire's argLine maps the host to 127.0.0.1 and trusts backend/trust.p12.
 */
class TestBackend(private val answer: (RecordedRequest) -> MockResponse) : Closeable {
    val server = MockWebServer()

    init {
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        TestBackend::class.java.getResourceAsStream("/backend/server.p12").use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, password) }.keyManagers
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        server.useHttps(tls.socketFactory, false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 443)
    }

    /** The next request the app sent, or null within the time. */
    fun next(seconds: Long = 10): RecordedRequest? = server.takeRequest(seconds, TimeUnit.SECONDS)

    override fun close() = server.shutdown()
}

/** Plays the Remote Config server: a template file with these values, named by the stand-in's setting. */
fun remoteTemplate(vararg values: Pair<String, String>) {
    val parameters = JSONObject()
    values.forEach { (key, value) -> parameters.put(key, JSONObject().put("defaultValue", JSONObject().put("value", value))) }
    remoteTemplateText(JSONObject().put("parameters", parameters).toString())
}

/** A template file with this text, good or bad. */
fun remoteTemplateText(text: String) {
    val file = File.createTempFile("template", ".json").apply { deleteOnExit() }
    file.writeText(text)
    System.setProperty("firebase.remoteconfig.template", file.path)
}
