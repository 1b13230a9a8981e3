package com.raltevo.master.ocr.voice.text.languages

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raltevo.master.ocr.voice.text.languages.turboModel.AdRemote
import com.raltevo.master.ocr.voice.text.languages.turboModel.HostRemote
import org.json.JSONObject
import java.util.UUID

object RemoteStore {

    private class HostListToken : TypeToken<List<HostRemote>>()
    private class AdListToken : TypeToken<List<AdRemote>>()

    // Installation state
    fun isUploadInstalled() = readPreference("isUploadInstall", false)
    fun markInstallUploaded() {
        saveData("isUploadInstall", true)
    }

    // Referral state
    fun isReferralActive() =
        readPreference("isRefer", false) && readPreference("cloakWhite", false)

    fun setReferred(isRefer: Boolean) {
        saveData("isRefer", isRefer)
    }

    fun setCloakWhite(isWhite: Boolean) {
        saveData("cloakWhite", isWhite)
    }

    // Host/Ad configuration
    fun getLocalHost(): String =
        readPreference("localHost", Tools.readAssetText("hostRemote.json"))

    fun saveHosts(hostJson: String) {
        // Empty input is ignored, and the previously stored JSON stays in use.
        if (hostJson.isEmpty()) return

        // The JSON is saved only if parsing and the hosts assignment succeed. A malformed or empty
        // list leaves the stored value unchanged.
        runCatching {
            VpnManager.hosts = Gson().fromJson(hostJson, HostListToken().type)
            saveData("localHost", hostJson)
        }
    }

    fun getLocalAd(): String =
        readPreference("localAd", Tools.readAssetText("adRemote.json"))

    fun saveAds(adJson: String) {
        if (adJson.isEmpty()) return
        runCatching {
            val json = JSONObject(adJson)
            // The keys display, open and ads must all be present. If any is missing, configure is
            // not called and nothing is saved.
            AdManager.configure(
                maxDisplay = json.getInt("display"),
                maxOpen = json.getInt("open"),
                list = Gson().fromJson(json.getString("ads"), AdListToken().type)
            )
            saveData("localAd", adJson)
        }
    }

    // New connection feature
    fun isNewConnectEnabled(): Boolean {
        val config = readPreference("isNewConnect", "off")
        // "on" always enables the feature, "refer" enables it only while the referral is active,
        // and any other value disables it.
        return config == "on" || (config == "refer" && isReferralActive())
    }

    fun saveNewConnectMode(s: String) {
        if (s.isEmpty()) return
        saveData("isNewConnect", s)
    }

    // GAID management
    fun getGaid(): String =
        readPreference("gaid", "")

    fun saveGaid(id: String) {
        saveData("gaid", id)
    }

    // App ID
    val appId: String
        get() {
            // The first read stores a new UUID. Later reads return the stored one and discard the
            // fresh UUID.
            val generated = UUID.randomUUID().toString()
            val saved = readPreference("TacoAppId", generated)
            saveData("TacoAppId", saved)
            return saved
        }

    // Disconnect limits
    fun saveDisconnectLimits(max: Int, delay: Int) {
        saveData("disMax", max)
        saveData("disDelay", delay)
    }

    fun incrementDisconnectCount() {
        // The count is keyed by Tools.currentDate, so each new value of that starts counting from
        // 0.
        val count = readPreference(Tools.currentDate + "dis", 0)
        saveData(Tools.currentDate + "dis", count + 1)
    }

    fun getDisconnectDelayMillis(): Long? {
        val displayCount = readPreference(Tools.currentDate + "dis", 0)
        val maxDisplays = readPreference("disMax", 2)
        val delaySeconds = readPreference("disDelay", 40)

        // With the defaults (max 2, delay 40), the first two disconnects get 40000 ms and the third
        // gets null.
        return if (displayCount >= maxDisplays) null else delaySeconds * 1000L
    }
}
