/*
 * Shows an interstitial over an activity and reports completion through endAction. When it holds
 * no ad, it hands the same call to the PAGE_ELSE loader. PAGE_ELSE itself ends immediately instead
 * of handing off again. Once the ad has been shown, the callbacks record paid events and the shown
 * state, and after PAGE_ELSE shows, they read pageLoader.
 */
package com.raltevo.master.ocr.voice.text.languages.adLoader

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.raltevo.master.ocr.voice.text.languages.AdManager

class PageLoader(private val name: String) : BaseAdLoader<InterstitialAd>(name) {

    val pageLoader: PageLoader
        get() = showAd(InterstitialAd::class.java) as PageLoader

    fun showAd(activity: Activity, endAction: () -> Unit) {
        if (!adRemote.isAdOpen()) {
            logAction(reasonNoIds)
            endAction()
            return
        }
        if (ad == null) {
            // The name check keeps PAGE_ELSE from handing off to itself. endAction travels with
            // the call, so the caller is still notified.
            if (name != "PAGE_ELSE") AdManager.pageElseLoader.showAd(activity, endAction)
            else endAction()
            return
        }
        ad?.setFullScreenContentCallback(object : FullScreenContentCallback() {

            override fun onAdShowedFullScreenContent() {
                ad?.setOnPaidEventListener { adValue ->
                    onAdImpression(adValue, "InterstitialAd")
                }
                markShown()
                // Reading the property runs its getter, which calls the inherited showAd with the
                // InterstitialAd class. The result is unused.
                if (name == "PAGE_ELSE") pageLoader
            }
            override fun onAdImpression() {}

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                endAction.invoke()
            }
            override fun onAdDismissedFullScreenContent() {
                // endAction runs on dismissal and also on a failed show, so the caller can
                // continue either way.
                endAction.invoke()
            }

            override fun onAdClicked() {
                AdManager.recordClick(name)
            }
        })
        ad?.show(activity)
    }
}
