// Stand-in for the ads SDK's request, errors, paid value, listeners and native ad loader (plain: loads go through MobileAds).
package pTppTOTO

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd

open class pppTpppppOT_2 {
    class ppppTppppppO_2 {
        fun pppTpppppOp(): pppTpppppOT_2 = pppTpppppOT_2()
    }
}

open class ppppTppppppO_2(val code: Int, val message: String)

class pppTppppTO_2(code: Int, message: String) : ppppTppppppO_2(code, message)

class pppTppppTpO_2(private val precision: Int, private val value: Double) {
    fun ppppTppppppO(): Int = precision
    fun pppTpppppTO(): Double = value
}

abstract class pppTpppppTO_2 {
    open fun ppTpppTOpO() {}
    open fun ppTppppOT() {}
    open fun ppTppppOpp(error: pppTppppTO_2) {}
}

abstract class pppTppppTOp_2 {
    open fun ppppTppppppO() {}
    open fun pppTpppppO() {}
    open fun pppTpppppOT() {}
    open fun pppTpppppOp(error: pTppTOTO.ppppTppppppO_2) {}
    open fun pppTpppppTO() {}
}

class pppTpppppO_2 private constructor(
    private val adUnitId: String,
    private val onLoaded: ((NativeAd) -> Unit)?,
    private val listener: pppTpppppTO_2?,
) {
    fun ppppTppppppO(request: pppTpppppOT_2) {
        MobileAds.load(adUnitId, {
            onLoaded?.invoke(
                NativeAd(
                    "Ad $adUnitId", "Stand-in native ad", NativeAd.Image(ColorDrawable(Color.BLUE)),
                    "Open", NativeAd.MediaContent(ColorDrawable(Color.GRAY)),
                )
            )
        }, { listener?.ppTppppOpp(it) })
    }

    class ppppTppppppO_2(context: Context, private val adUnitId: String) {
        private var onLoaded: ((NativeAd) -> Unit)? = null
        private var listener: pppTpppppTO_2? = null

        fun pppTpppppOp(listener: (NativeAd) -> Unit) = apply { onLoaded = listener }
        fun pppTpppppOT(listener: pppTpppppTO_2) = apply { this.listener = listener }
        fun pppTpppppOO(options: pTppOppp.pppTpppppTO_2) = this
        fun ppppTppppppO(): pppTpppppO_2 = pppTpppppO_2(adUnitId, onLoaded, listener)
    }
}
