// Stand-in for the ads SDK's native ad and its view (plain: assets are fixed values; binding reports the paid value once).
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener

open class NativeAd(
    val headline: String? = null,
    val body: String? = null,
    val icon: Image? = null,
    val callToAction: String? = null,
    val mediaContent: MediaContent? = null,
) {
    class Image(val drawable: Drawable?)

    class MediaContent(val mainImage: Drawable?)

    private var paidListener: OnPaidEventListener? = null
    private var paidSent = false

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener) {
        paidListener = listener
    }

    internal fun sendPaidOnce() {
        if (paidSent) return
        paidSent = true
        paidListener?.onPaidEvent(MobileAds.paid())
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    var imageView: View? = null
    private var boundAd: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        boundAd = ad
        // Binding alone reports the paid value here, whereas the SDK reports it when the ad earns
        // revenue.
        MobileAds.post { ad.sendPaidOnce() }
    }
}
