// Stand-in for the ads SDK's entry point, ad screen, paid listener and shared full-screen show logic
// (plain: loads succeed unless failLoads is set; everything answers on the main looper).
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    /** Set by a test to make every following load fail. */
    @Volatile
    var failLoads = false

    /** Amount (micros of USD) and precision (0..3) of the paid value every shown ad reports. */
    @Volatile
    var paidValue: Long = 1200L

    @Volatile
    var paidPrecision: Int = 3

    @Volatile
    var started = false
        private set

    /**
     * Only sets started, unlike the ads SDK, whose initialize starts its own setup work.
     */
    fun initialize(context: Context) {
        started = true
    }

    internal fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post { action() }
    }

    internal fun paid() = AdValue(paidPrecision, paidValue)

    /** Answers a load on the main looper: [loaded] unless loads fail, then [failed]. */
    internal fun load(adUnitId: String, loaded: () -> Unit, failed: (LoadAdError) -> Unit) {
        val fail = failLoads
        post {
            if (fail) failed(LoadAdError(3, "No fill for $adUnitId")) else loaded()
        }
    }
}

class AdActivity : Activity()

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

/** Listeners and show logic shared by the page ad and the open ad. */
abstract class FullScreenContent {
    private var callback: FullScreenContentCallback? = null
    private var paidListener: OnPaidEventListener? = null
    private var shown = false

    fun setFullScreenContentCallback(cb: FullScreenContentCallback) {
        callback = cb
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener) {
        paidListener = listener
    }

    fun show(activity: Activity) {
        if (shown) {
            MobileAds.post { callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown.")) }
            return
        }
        shown = true
        // All callbacks arrive in one posted batch with dismissal included, whereas the SDK
        // reports dismissal only when the user closes the ad.
        MobileAds.post {
            callback?.onAdShowedFullScreenContent()
            paidListener?.onPaidEvent(MobileAds.paid())
            callback?.onAdImpression()
            callback?.onAdDismissedFullScreenContent()
        }
    }
}
