// Stand-in for the ads SDK's native ad type name and native ad options (plain: options carry nothing).
package pTppOppp

typealias ppppTppppppO_2 = com.google.android.gms.ads.nativead.NativeAd

class pppTpppppTO_2 {
    class ppppTppppppO_2 {
        fun ppppTppppppO(): pppTpppppTO_2 = pppTpppppTO_2()
    }
}
