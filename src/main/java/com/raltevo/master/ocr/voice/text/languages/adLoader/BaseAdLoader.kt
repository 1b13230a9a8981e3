/*
 * Loads, caches and reports one Google Mobile Ads ad of type T (native, interstitial or app-open)
 * for a named placement. showAd reuses the cached ad, starts a load, or stops when the remote
 * settings are off or capped. loadAd takes the next id from adRemote and picks a format loader by
 * class. Each success callback goes through onAdReady, which stores the ad and schedules its
 * expiry, and each failure calls loadAd again with the next id. After showing the ad, callers
 * should call markShown and pass paid events to onAdImpression.
 */
package com.raltevo.master.ocr.voice.text.languages.adLoader

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.os.bundleOf

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.raltevo.master.ocr.voice.text.languages.AdManager
import com.raltevo.master.ocr.voice.text.languages.Tools
import com.raltevo.master.ocr.voice.text.languages.TurboDataTool
import com.raltevo.master.ocr.voice.text.languages.VpnManager
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp
import com.raltevo.master.ocr.voice.text.languages.turboModel.AdRemote
import com.raltevo.master.ocr.voice.text.languages.readPreference
import com.raltevo.master.ocr.voice.text.languages.saveData

import java.util.Currency

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Holds at most one ad at a time in ad, and the callbacks that write it run through onAdReady. T
 * must match the Class handed to showAd, because each loader casts the loaded ad to T without a
 * check.
 */
open class BaseAdLoader<T>(private val adName: String) {
    private val tag = "AdLoader"

    var adId = ""
        private set

    var adIp = ""
        private set

    /**
     * Starts from AdManager.getAd(adName) and is fetched again on each showAd call that is not
     * already loading, so the open and cap checks use the current value.
     */
    var adRemote: AdRemote = AdManager.getAd(adName)
        private set

    var ad: T? = null

    /**
     * True while a request is in flight and cleared in onAdReady, so showAd reports isLoading
     * instead of starting a second request.
     */
    private var loading = false

    /**
     * Records whether the cached ad was loaded while VpnManager.connected was true; showAd reads
     * it to decide whether the cache can be reused.
     */
    private var vTag = false

    /**
     * Shared by the interstitial and native loaders; the app-open loader builds its own
     * AdManagerAdRequest for each call.
     */
    private val adRequest = AdRequest.Builder().build()

    private val handler = Handler(Looper.getMainLooper())

    // Drops the cached ad once it has been held for too long.
    private val timeoutTask = Runnable {
        ad = null
    }

    val isLoading get() = loading

    val isNotLoading get() = !loading

    private val actionBegin = "begin"

    private val actionSuccess = "success"

    val actionFail = "fail"

    private val actionIsLoading = "isLoading"

    val reasonNoIds = "off or empty ids"

    private val reasonOverMax = "overMax"

    private val actionCached = "cached"

    private val actionShown = "shown"

    /**
     * Returns this in every case. The branches that call loadAd return at once, so they log
     * "begin" rather than an action. Other cases log isLoading, off or empty ids, overMax, or
     * cached, in that order of precedence. The old ad stays in ad until a new one replaces it.
     */
    fun showAd(clz: Class<T>): BaseAdLoader<T> {
        val action = if (isLoading) {
            actionIsLoading
        } else {
            adRemote = AdManager.getAd(adName)
                .reset()

            if (!adRemote.isAdOpen()) {
                reasonNoIds
            } else if (AdManager.isCapped(adRemote)) {
                reasonOverMax
            } else {
                if (ad == null) {
                    return loadAd(clz)
                }

                Log.i(tag, "$adName:cache=true,vTag=$vTag,currentVStatus=${VpnManager.connected}")
                // An ad cached without VPN is reloaded once a VPN is connected.
                if (vTag || !VpnManager.connected) {
                    actionCached
                } else {
                    return loadAd(clz)
                }
            }
        }

        logAction(action)
        return this
    }

    /**
     * Each call takes the next id from adRemote, so a failure callback moves on to another id
     * rather than trying the same one again.
     */
    private fun loadAd(clz: Class<T>): BaseAdLoader<T> {
        val adId = adRemote.nextId()

        // When no ids are left, the chain ends quietly: loading is cleared, nothing is logged, and
        // any cached ad is kept.
        if (adId == null) {
            loading = false
            return this
        }

        val adIp = TurboApp.getIp()
        val vStatus = VpnManager.connected
        // Compares against the exact Class objects, so clz must be one of these three to start a
        // request.
        when (clz) {
            NativeAd::class.java -> loadNative(
                clz,
                vStatus,
                adId,
                adIp
            )

            InterstitialAd::class.java -> loadInterstitial(
                clz,
                vStatus,
                adId,
                adIp
            )

            AppOpenAd::class.java -> loadAppOpen(
                clz,
                vStatus,
                adId,
                adIp
            )
        }

        // This is set after the request is issued. A failure callback calls loadAd again, so the
        // retry chain ends only when nextId returns null.
        loading = true
        logState(vStatus, actionBegin)

        return this
    }

    private fun loadAppOpen(
        clz: Class<T>,
        isV: Boolean,
        id: String,
        ip: String
    ) {
        // Uses the application instance as context, so the load does not hold an activity.
        AppOpenAd.load(TurboApp.instance,
            id, AdManagerAdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {

                override fun onAdLoaded(ad: AppOpenAd) {
                    onAdReady(ad as T, isV, id, ip)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    logState(isV, actionFail)
                    loadAd(clz)
                }
            })
    }

    private fun loadInterstitial(
        clz: Class<T>,
        isV: Boolean,
        id: String,
        ip: String
    ) {
        InterstitialAd.load(TurboApp.instance,
            id, adRequest,
            object : InterstitialAdLoadCallback() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    logState(isV, actionFail)
                    loadAd(clz)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    onAdReady(ad as T, isV, id, ip)
                }
            })
    }

    private fun loadNative(
        clz: Class<T>,
        isV: Boolean,
        id: String,
        ip: String
    ) {
        // Only the native loader attaches an AdListener. Its clicks go to AdManager.recordClick
        // and its opens set TurboApp.setAdOpened(true).
        AdLoader.Builder(TurboApp.instance, id)
            .forNativeAd { ad ->
                onAdReady(ad as T, isV, id, ip)
            }
            .withAdListener(object : AdListener() {

                override fun onAdClicked() {
                    AdManager.recordClick(adName)
                }

                override fun onAdOpened() {
                    TurboApp.setAdOpened(true)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    logState(isV, actionFail)
                    loadAd(clz)
                }
            }).withNativeAdOptions(
                NativeAdOptions.Builder().build()
            ).build().loadAd(adRequest)
    }

    fun onAdImpression(adValue: AdValue, format: String) {
        // Converts the SDK's integer precision codes to readable labels. A code outside 0 to 3
        // becomes "Invalid".
        val precisionType = when (adValue.precisionType) {
            0 -> "UNKNOWN"
            1 -> "ESTIMATED"
            2 -> "PUBLISHER_PROVIDED"
            3 -> "PRECISE"
            else -> "Invalid"
        }
        // The paid value is in micros of USD: the analytics events and the total take dollars
        val value = adValue.valueMicros.toDouble()

        // adId and adIp are read when the callback runs, so they hold the values stored by the
        // latest onAdReady call. loblolly is sent as whole micros.
        Tools.getPublicIpAddress { clientIP ->
            TurboDataTool.uploadEvent(TurboDataTool.buildConfigParams {
                it["loblolly"] = value.toLong()
                it["rasp"] = adId
                it["vivacity"] = adName
                it["rivet"] = format
                it["peculiar"] = precisionType
                it["timeworn"] = adIp
                it["writhing"] = clientIP
                it
            })
        }

        Bundle().apply {
            // For example, valueMicros 3500 is logged as 0.0035.
            putDouble("value", value / 1000000)
            putString("currency", "USD")
            putString("precisionType", precisionType)
        }.apply { Firebase.analytics.logEvent("Ad_Impression_Revenue", this) }

        // Revenue is accumulated and reported once the total reaches the threshold.
        val price = readPreference("turboPrice", 0f) + (value / 1000000).toFloat()
        // Example: a stored 0.008 plus 0.0035 gives 0.0115, which is at least 0.01, so the total
        // is logged and the stored value is reset to 0. A stored 0.004 gives 0.0075, which is
        // below the threshold and is saved to be added to next time.
        val r = if (price >= 0.01) {
            Bundle().apply {
                putDouble("value", price.toDouble())
                putString("currency", "USD")
            }.apply { Firebase.analytics.logEvent("Total_Ads_Revenue_001", this) }
            0f
        } else {
            price
        }
        saveData("turboPrice", r)

        // Also reports each impression as a purchase in dollars, e.g. 0.0035 USD for 3500 micros.
        AppEventsLogger.newLogger(TurboApp.instance)
            .logPurchase(
                (value / 1000000).toBigDecimal(),
                Currency.getInstance("USD"),
                bundleOf(
                    "precisionType" to precisionType
                )
            )
    }

    /**
     * Called on success by every loader. An empty ip is replaced with the current
     * TurboApp.getIp(). Removing the pending expiry first means one loader never has more than one
     * expiry queued. The new expiry fires on the main looper after 2400000 ms, which is 40
     * minutes.
     */
    fun onAdReady(ad: T, isV: Boolean, id: String, ip: String) {
        this.ad = ad
        this.adId = id
        this.adIp = if (ip.isEmpty()) TurboApp.getIp() else ip
        vTag = isV
        loading = false
        logState(isV, actionSuccess)
        handler.removeCallbacks(timeoutTask)
        handler.postDelayed(timeoutTask, 2400000)
    }

    /**
     * Clearing ad makes the next showAd start a new load. Any queued expiry stays in place, and it
     * can only set ad to null.
     */
    fun markShown() {
        ad = null
        logAction(actionShown)
        AdManager.recordShow(adName)
    }

    protected fun logAction(action: String) {
        Log.d(tag, "$adName...${action}")
    }

    /**
     * Ads loaded while connected get a "V..." prefix so VPN and non-VPN requests can be told apart
     * in the log.
     */
    fun logState(isV: Boolean, action: String) {
        if (isV) {
            Log.d(tag, "V...$adName...${action}")
        } else {
            logAction(action)
        }
    }
}
