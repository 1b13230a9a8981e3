/*
 * Fires asynchronous OkHttp requests through one shared client and reports the results through
 * callbacks. postEvent sends a JSON body to an event endpoint and signals a RequestListener.
 * requestData fetches a URL from TurboDataTool and reduces the reply to a single Boolean. Both
 * paths log the URL, parameters and result or error under the tag "TurboNet". Callbacks arrive on
 * OkHttp's worker threads, not the main thread.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.util.Log
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

object NetManager {

    /**
     * The client is built on first use and then shared. Turning off connection-failure retry means
     * a broken connection reaches onFailure once instead of being quietly retried.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)  // 不自动重试
            .build()
    }

    fun logInfo(url: String, params: String, result: String) {
        Log.i("TurboNet", "$url\n$params\n$result")
    }

    fun logError(url: String, params: String, error: String) {
        Log.e("TurboNet", "$url\n$params\n$error")
    }

    fun postEvent(
        json: String,
        listener: RequestListener
    ) {
        // The endpoint base comes from a string resource, and three device values are appended as
        // query parameters.
        val base = TurboApp.instance.getString(R.string.EVENT_URL)
        val url = "$base?floc=${DeviceInfo.packagePrefix}" +
                "&barrett=${DeviceInfo.brand}" +
                "&bela=${RemoteStore.getGaid()}"
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        // enqueue returns at once. The listener is called later from EventCallback.
        client.newCall(request).enqueue(EventCallback(listener, url, json))
    }

    interface RequestListener {
        fun onComplete()
        fun onSuccess()
        fun onFailure()
    }

    fun requestData(onResult: (Boolean) -> Unit) {
        val url = TurboDataTool.buildUrl()
        val request = Request.Builder().url(url).get().build()
        // The only signal to the caller is the Boolean passed to onResult, delivered off the main
        // thread.
        client.newCall(request).enqueue(ResultCallback(onResult, url))
    }

    private class ResultCallback(
        private val onResult: (Boolean) -> Unit,
        private val url: String,
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            logError(url, "", e.message ?: "")
            onResult(false)
        }

        /**
         * onResult gets true only for status 200 with a body whose full text is exactly "lunge".
         * Any other text, status, missing body or IOException gives false.
         */
        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            if (response.code == 200 && body != null) {
                // string() reads the whole body and closes it, so this branch needs no explicit
                // close.
                val result = body.string()
                onResult(result == "lunge")
                logInfo(url, "", result)
            } else {
                onResult(false)
                logError(url, "", response.message)
                response.close()
            }
        }
    }

    /**
     * Every path calls onComplete exactly once, after onSuccess or onFailure. A null listener only
     * skips the callbacks, and logging still happens.
     */
    private class EventCallback(
        private val listener: RequestListener?,
        private val url: String,
        private val params: String,
    ) : Callback {
        override fun onFailure(call: Call, e: java.io.IOException) {
            logError(url, params, e.message ?: "")
            listener?.onFailure()
            listener?.onComplete()
        }

        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            // Only 200 counts as success. Other 2xx codes go through the onFailure path.
            if (response.code == 200) {
                listener?.onSuccess()
                logInfo(url, params, body?.string() ?: "")
            } else {
                listener?.onFailure()
                logError(url, params, body?.string() ?: "")
            }
            listener?.onComplete()
        }
    }
}
