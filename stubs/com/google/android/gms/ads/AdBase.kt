// Stand-in for the ads SDK's request, errors, paid value, listeners and native ad loader (plain: loads go through MobileAds).
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

open class AdRequest {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdValue(val precisionType: Int, val valueMicros: Long)

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdOpened() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

class AdLoader private constructor(
    private val adUnitId: String,
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdListener?,
) {
    fun loadAd(request: AdRequest) {
        MobileAds.load(adUnitId, {
            onLoaded?.onNativeAdLoaded(
                NativeAd(
                    "Ad $adUnitId", "Stand-in native ad", NativeAd.Image(ColorDrawable(Color.BLUE)),
                    "Open", NativeAd.MediaContent(ColorDrawable(Color.GRAY)),
                )
            )
        }, { listener?.onAdFailedToLoad(it) })
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { onLoaded = listener }
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        /**
         * The options are dropped here, while the ads SDK's builder applies them to the native ads
         * it loads.
         */
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build(): AdLoader = AdLoader(adUnitId, onLoaded, listener)
    }
}
