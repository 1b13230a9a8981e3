// Stand-in for the ads SDK's open-app ad (plain: loads succeed, posted to the main looper).
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.FullScreenContent
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class AppOpenAd internal constructor() : FullScreenContent() {
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            request: AdManagerAdRequest,
            callback: AppOpenAdLoadCallback,
        ) {
            // Context and request are ignored here, while the SDK loads with them.
            MobileAds.load(adUnitId, { callback.onAdLoaded(AppOpenAd()) }, { callback.onAdFailedToLoad(it) })
        }
    }
}
