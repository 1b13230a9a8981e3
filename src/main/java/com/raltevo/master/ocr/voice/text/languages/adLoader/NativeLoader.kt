/*
 * Shows a native ad inside an AdLayout tied to a lifecycle owner. Each call clears the layout and
 * can register a one-shot pause observer that clears it again. It stops if the remote switch is
 * off, and retries every 500 ms while a load is in progress. With no ad it hands off to the
 * NA_ELSE loader. The ad is bound only while the owner is resumed. showJob holds the pending retry
 * so that a newer call replaces an older one.
 */
package com.raltevo.master.ocr.voice.text.languages.adLoader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.raltevo.master.ocr.voice.text.languages.AdManager
import com.raltevo.master.ocr.voice.text.languages.page.AdLayout

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.google.android.gms.ads.nativead.NativeAd

class NativeLoader(private val name: String) : BaseAdLoader<NativeAd>(name) {

    /**
     * Cancelled at the start of every attempt, so each loader has at most one retry queued.
     */
    private var showJob: Job? = null

    fun showAd(adLayout: AdLayout, lifecycleOwner: LifecycleOwner, pauseDestroy: Boolean = true) {
        // The layout is cleared first, so an earlier ad does not stay visible when nothing new
        // gets bound.
        adLayout.destroy()
        if (pauseDestroy){
            // The observer removes itself on the first ON_PAUSE. Retries pass false, so one outer
            // call adds only one observer.
            lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_PAUSE) {
                        adLayout.destroy()
                        lifecycleOwner.lifecycle.removeObserver(this)
                    }
                }
            })
        }
        if (!adRemote.isAdOpen()) {
            logAction(reasonNoIds)
            return
        }
        showJob?.cancel()
        if (isLoading) {
            // Retry the same call after a short delay; the pause observer is already added
            showJob = lifecycleOwner.lifecycleScope.launch {
                // If loading takes 1.2 s, the call runs again at about 0.5 s and 1.0 s, and binds
                // at about 1.5 s.
                delay(500)
                showAd(adLayout, lifecycleOwner, false)
            }
        } else {
            if (ad == null) {
                // The name check stops the NA_ELSE loader from handing off again.
                if (name != "NA_ELSE") AdManager.naElseLoader.showAd(adLayout, lifecycleOwner, pauseDestroy)
                return
            }
            // Only bind while the owner is in the foreground
            lifecycleOwner.lifecycle.apply {
                if (currentState == Lifecycle.State.RESUMED) {
                    // The paid listener and markShown are set only after binding succeeds.
                    if (adLayout.bindNativeAd(ad)) {
                        ad?.setOnPaidEventListener { adValue ->
                            onAdImpression(adValue, "NativeAd")
                        }
                        markShown()
                        // Reading the property runs its getter, which calls the inherited showAd
                        // with the NativeAd class. The result is discarded.
                        if (name == "NA_HOME" || name == "NA_ELSE") nativeLoader
                    }
                }
            }
        }
    }

    val nativeLoader: NativeLoader
        get() = showAd(NativeAd::class.java) as NativeLoader
}
