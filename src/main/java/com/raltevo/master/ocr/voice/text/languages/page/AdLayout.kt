/*
 * Shows either a placeholder image or one ad view inside a fixed container, and can build that ad
 * view from a cached native ad. A single size flag chooses the placeholder drawable and whether a
 * bound ad gets its media image. destroy empties the container and brings the placeholder back.
 */
package com.raltevo.master.ocr.voice.text.languages.page

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.raltevo.master.ocr.voice.text.languages.R
import com.raltevo.master.ocr.voice.text.languages.databinding.LayoutAdBinding
import com.raltevo.master.ocr.voice.text.languages.databinding.ViewAdBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp

/**
 * Shows a placeholder image until an ad view is added. It starts in the small layout, and callers
 * switch it with setBig.
 */
class AdLayout(mContext: Context, attrs: AttributeSet?) : LinearLayout(mContext, attrs) {

    /**
     * Declared above the init block so the layout is inflated and attached before init calls
     * setBig, which reads ivPlaceholder.
     */
    private val binding: LayoutAdBinding = LayoutAdBinding.inflate(LayoutInflater.from(context), this, true)
    private var smallAd = false

    /**
     * Stores the inverse of big. It changes the placeholder now and the media image of later
     * bindNativeAd calls, but not an ad that is already shown.
     */
    fun setBig(big: Boolean) {
        smallAd = !big

        updatePlaceholder()
    }

    fun updatePlaceholder() {
        Log.d("AdLayout", "replacePlaceHolder $smallAd")
        binding.ivPlaceholder.setBackgroundResource(
            if (smallAd) R.mipmap.ic_ad_small else R.mipmap.ic_ad_big
        )
    }

    init {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        setBig(false)
    }

    fun destroy() {
        Log.d("AdLayout", "destroyView $smallAd")
        binding.adContent.removeAllViews()
        updatePlaceholder()
    }

    fun addAdView(view: View) {
        Log.d("AdLayout", "addAdView $smallAd")
        binding.adContent.removeAllViews()
        // Clearing the background hides the placeholder behind the ad, and destroy restores it.
        binding.ivPlaceholder.background = null
        binding.adContent.addView(view)
    }

    /**
     * Returns false and leaves the views alone when no ad is cached. Otherwise it fills a detached
     * ad view, registers its asset views on the root before setNativeAd, shows it and returns
     * true.
     */
    fun bindNativeAd(cacheAd: NativeAd?): Boolean {
        if (cacheAd == null) {
            return false
        }

        val viewBinding = ViewAdBinding.inflate(
            LayoutInflater.from(TurboApp.instance), null, false
        )
        viewBinding.name.text = cacheAd.headline
        viewBinding.hint.text = cacheAd.body
        viewBinding.icon.setImageDrawable(cacheAd.icon?.drawable)
        viewBinding.action.text = cacheAd.callToAction

        viewBinding.root.headlineView = viewBinding.name
        viewBinding.root.bodyView = viewBinding.hint
        viewBinding.root.iconView = viewBinding.icon
        viewBinding.root.callToActionView = viewBinding.action

        // The large media image is only shown in the big layout
        if (!smallAd) {
            viewBinding.image.visibility = View.VISIBLE
            viewBinding.image.setImageDrawable(cacheAd.mediaContent?.mainImage)
            viewBinding.root.imageView = viewBinding.image
        }
        viewBinding.root.setNativeAd(cacheAd)
        addAdView(viewBinding.root)
        return true
    }
}
