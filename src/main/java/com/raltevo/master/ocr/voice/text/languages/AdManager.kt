/*
 * Keeps per-day counts of shows and clicks in preferences and decides whether an ad is capped.
 * Each key is Tools.currentDate followed by an optional ad name and then "show" or "click". Global
 * limits are checked alongside each ad's own display and open limits. configure replaces the
 * limits and the ad table, while recordShow and recordClick add one to both the total counter and
 * the per-name counter. The object also holds loaders that are created lazily, one for each
 * placement name.
 */
package com.raltevo.master.ocr.voice.text.languages

import com.raltevo.master.ocr.voice.text.languages.adLoader.NativeLoader
import com.raltevo.master.ocr.voice.text.languages.adLoader.PageLoader
import com.raltevo.master.ocr.voice.text.languages.adLoader.OpenLoader
import com.raltevo.master.ocr.voice.text.languages.turboModel.AdRemote

object AdManager {

    private var maxShows: Int = 60
    private var maxClicks: Int = 10
    private var ads: Map<String, AdRemote> = emptyMap()

    fun getAd(name: String): AdRemote {
        // A name missing from the configured table gets a new AdRemote(name), so its limits come
        // from that class's defaults.
        return ads[name] ?: AdRemote(name)
    }

    fun isCapped(ad: AdRemote): Boolean {
        val totalShows =
            readPreference(Tools.currentDate + "show", 0)
        val totalClicks =
            readPreference(Tools.currentDate + "click", 0)
        val adShows =
            readPreference(Tools.currentDate + ad.name + "show", 0)
        val adClicks =
            readPreference(Tools.currentDate + ad.name + "click", 0)

        // The ad is capped as soon as any one of the four counters reaches its limit. For example,
        // with maxShows at 60, a total of 60 shows today caps every ad.
        return totalShows >= maxShows ||
                totalClicks >= maxClicks ||
                adShows >= ad.display ||
                adClicks >= ad.open
    }

    fun recordShow(name: String) {
        val currentTotal = readPreference(Tools.currentDate + "show", 0)
        val currentSpecific = readPreference(Tools.currentDate + name + "show", 0)

        // When Tools.currentDate changes value, new keys are used and they read back as 0, so the
        // counts start over.
        saveData(Tools.currentDate + "show", currentTotal + 1)
        saveData(Tools.currentDate + name + "show", currentSpecific + 1)
    }

    fun recordClick(name: String) {
        val currentTotal = readPreference(Tools.currentDate + "click", 0)
        val currentSpecific = readPreference(Tools.currentDate + name + "click", 0)

        saveData(Tools.currentDate + "click", currentTotal + 1)
        saveData(Tools.currentDate + name + "click", currentSpecific + 1)
    }

    fun configure(maxDisplay: Int, maxOpen: Int, list: List<AdRemote>) {
        maxClicks = maxOpen
        maxShows = maxDisplay
        // If two entries share a name, associateBy keeps the last one in the list.
        ads = list.associateBy { it.name }
    }

    // open-app and native

    val openLoader by lazy { OpenLoader("OPEN_APP") }

    val naHomeLoader by lazy { NativeLoader("NA_HOME") }
    val naHostLoader by lazy { NativeLoader("NA_HOST") }
    val naResultLoader by lazy { NativeLoader("NA_RESULT") }
    val naScanLoader by lazy { NativeLoader("NA_SCAN") }
    val naTestLoader by lazy { NativeLoader("NA_TEST") }
    val naElseLoader by lazy { NativeLoader("NA_ELSE") }

    // PAGE

    val pageLoadingLoader by lazy { PageLoader("PAGE_LOADING") }

    val pageConnectLoader by lazy { PageLoader("PAGE_CONNECT") }
    val pageDisconnectLoader by lazy { PageLoader("PAGE_DISCONNECT") }

    val pageEnterLoader by lazy { PageLoader("PAGE_ENTER") }
    val pageOutLoader by lazy { PageLoader("PAGE_OUT") }

    val pageScanLoader by lazy { PageLoader("PAGE_SCAN") }
    val pageTestLoader by lazy { PageLoader("PAGE_TEST") }

    val pageElseLoader by lazy { PageLoader("PAGE_ELSE") }
}
