// Stand-in for the ads SDK's native ad options (plain: options carry nothing).
package com.google.android.gms.ads.nativead

class NativeAdOptions {
    /**
     * Has no option setters, unlike the SDK's builder.
     */
    class Builder {
        fun build(): NativeAdOptions = NativeAdOptions()
    }
}
