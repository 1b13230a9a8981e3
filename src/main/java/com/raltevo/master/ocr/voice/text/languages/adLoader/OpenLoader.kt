/*
 * Shows an app-open ad over an activity and reports completion through endAction. endAction runs
 * at once if the remote switch is off or no ad is held. Otherwise it runs when the SDK reports
 * that showing failed or that the ad was dismissed. Paid events, shown state and clicks are passed
 * on from the SDK callbacks.
 */
package com.raltevo.master.ocr.voice.text.languages.adLoader

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.raltevo.master.ocr.voice.text.languages.AdManager

class OpenLoader(private val name: String) : BaseAdLoader<AppOpenAd>(name) {

    val openLoader: OpenLoader
        get() = showAd(AppOpenAd::class.java) as OpenLoader

    fun showAd(activity: Activity, endAction: () -> Unit) {
        if (!adRemote.isAdOpen()) {
            logAction(reasonNoIds)
            endAction()
            return
        }
        if (ad == null) {
            endAction()
            return
        }
        // The callback is attached before show() so that every SDK event reaches it.
        ad?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdImpression() {}
            override fun onAdShowedFullScreenContent() {
                ad?.setOnPaidEventListener { adValue ->
                    onAdImpression(adValue, "AppOpenAd")
                }
                markShown()
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                endAction.invoke()
            }
            override fun onAdDismissedFullScreenContent() {
                // Cleared on dismiss, so the next call finds no ad and runs endAction straight
                // away.
                ad = null
                endAction.invoke()
            }
            override fun onAdClicked() {
                AdManager.recordClick(name)
            }
        })
        ad?.show(activity)
    }
}
