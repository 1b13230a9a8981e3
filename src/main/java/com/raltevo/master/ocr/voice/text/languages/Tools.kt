/*
 * Shared helpers for clicks, dates, activity launches, install referrer checks, remote config,
 * public IP lookup, asset reading and dp conversion. Install attribution flows from the referrer
 * client into RemoteStore and TurboDataTool. Config values flow from local defaults, then from
 * Firebase, into RemoteStore. Call initRemote before refreshRemoteConfig so the settings and local
 * fallbacks are in place. The click throttle keeps one timestamp for every view that uses it.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException

object Tools  {

    /**
     * Shared by every throttled view, so a click on one view also blocks clicks on the others
     * until the delay passes.
     */
    var lastClickTime: Long = 0
    // SET CLICK THROTTLE FOR AVOID MULTIPLE CLICK
    fun View.setThrottledClickListener(delay : Long = 500,callback : ()->Unit) {

        setOnClickListener {
            // With delay 500, a click at 1000 runs and sets the time to about 1000. A click at
            // 1400 is dropped because 400 is not above 500, and a click at 1501 runs.
            if (System.currentTimeMillis() - lastClickTime > delay) {
                callback.invoke()
                // Set after the callback returns, so a slow callback extends the blocked window
                // from its end.
                lastClickTime = System.currentTimeMillis()
            }
        }
    }



    val currentDate: String get() {
        // A new formatter is made on each call, so no instance is shared between threads. It uses
        // the default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val currentTime = System.currentTimeMillis()
        return dateFormat.format(currentTime)
    }

    // start the given activity, optionally finishing this one
    fun <T : Activity>Activity.launchActivity(clz: Class<T>, isFinish: Boolean){
        startActivity(Intent(this, clz))
        // Finishing after startActivity lets the new screen launch before this one closes.
        if (isFinish)finish()
    }




    fun fetchInstallReferrer(context: Context) {
        val referrerClient: InstallReferrerClient =
            InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        try {
                            // get google refer
                            val response = referrerClient.installReferrer


                            // Lowercasing makes the token checks case-insensitive. A null referrer
                            // gives false for every check, so the user is stored as not referred.
                            val referrerUrl = response?.installReferrer?.lowercase()
                            RemoteStore.setReferred(
                                referrerUrl?.contains("fb4a") == true
                                        || referrerUrl?.contains("gclid") == true
                                        || referrerUrl?.contains("youtubeads") == true
                                        || referrerUrl?.contains("bytedance") == true
                                        || referrerUrl?.contains("adjust") == true
                                        || referrerUrl?.contains("facebook") == true
                            )

                            // upload refer
                            TurboDataTool.uploadInstallEvent(
                                TurboDataTool.buildInstallParams(
                                    referrerClient.installReferrer
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                }
                // Whatever the answer, the referrer service is released
                referrerClient.endConnection()
            }

            // Nothing reconnects here, so a dropped service ends the attempt.
            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }




    fun initRemote(context: Context) {
        // Local defaults are stored first, so hosts and ads have values even if the remote fetch
        // fails or never finishes.
        RemoteStore.saveHosts(RemoteStore.getLocalHost())
        RemoteStore.saveAds(RemoteStore.getLocalAd())
        val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
                 // With a one-second minimum interval, nearly every refresh reaches the server
                 // instead of reusing cached values.
                 minimumFetchIntervalInSeconds = 1
            }
        remoteConfig.setConfigSettingsAsync(configSettings)

        refreshRemoteConfig()
    }

    // Fetches the remote config and applies it over the stored hosts, ads and limits
    fun refreshRemoteConfig() {
        val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
        // Values are saved only when fetch and activate succeed. On failure, the earlier stored
        // values stay.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    RemoteStore.saveAds(remoteConfig.getString(TurboApp.instance.getString(R.string.ad_key)))
                    RemoteStore.saveHosts(remoteConfig.getString("turbo_host"))
                    // getLong values are cut to Int by toInt, so numbers above Int range wrap.
                    RemoteStore.saveDisconnectLimits(
                        remoteConfig.getLong("turbofre").toInt(),
                        remoteConfig.getLong("turbotime").toInt()
                    )
                    RemoteStore.saveNewConnectMode(remoteConfig.getString("turbo_process"))
                }
            }
    }

    // The public address changes with the tunnel, so each VPN event refreshes the saved one
    fun recordVpnEvent() {
        getPublicIpAddress()
    }

    // get local public IP
    fun getPublicIpAddress(onIp : ((it : String)->Unit)? = null) {
        // The coroutine runs on a standalone IO scope that no lifecycle cancels. The callback also
        // runs on that IO thread, not the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val url: URL = URL("https://api.ipify.org")
                val connection = url.openConnection()
                connection.connectTimeout = 20000
                connection.readTimeout = 20000
                val inputStream: InputStream = connection.getInputStream()
                val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8 * 1024)
                // trim drops surrounding whitespace and newlines from the response body before it
                // is saved and passed on.
                val ip = reader.use { it.readText() }.trim()
                TurboApp.savePublicIp(ip)
                onIp?.invoke(ip)
            }.onFailure {
                // Any failure, including a timeout, passes an empty string and leaves the saved
                // address unchanged.
                onIp?.invoke("")
            }
        }
    }

    fun readAssetText(asset: String): String {
        var content = ""
        try {
            val assets = TurboApp.instance.assets
            val inputStream = InputStreamReader(assets.open(asset), "UTF-8")
            val reader = BufferedReader(inputStream)
            val buffer = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                buffer.append(line)
            }
            reader.close()
            inputStream.close()
            content = buffer.toString()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        } catch (je: JSONException) {
            je.printStackTrace()
        }
        // If the asset cannot be opened or read, the IOException branch leaves this empty.
        return content
    }

    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3.3dp at density
        // 2.0 gives 6.6 + 0.5 = 7.1, which becomes 7.
        return (dpValue * scale + 0.5f).toInt()
    }


}
