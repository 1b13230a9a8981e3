// Stand-in for the ads SDK's Ad Manager request, used for the open-app ad (plain: carries nothing).
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest : AdRequest() {
    /**
     * Has no targeting setters, unlike the SDK's builder.
     */
    class Builder {
        fun build(): AdManagerAdRequest = AdManagerAdRequest()
    }
}
