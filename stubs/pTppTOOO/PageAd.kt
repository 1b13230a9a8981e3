// Stand-in for the ads SDK's page (interstitial) ad (plain: loads succeed, posted to the main looper).
package pTppTOOO

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.FullScreenContent
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener

class ppppTppppppO_2 internal constructor() {
    private val content = FullScreenContent()

    fun pppTpppppOp(cb: pTppTOTO.pppTppppTOp_2) {
        content.callback = cb
    }

    fun pppTpppppOT(listener: OnPaidEventListener) {
        content.paidListener = listener
    }

    fun pppTpppppOO(activity: Activity) = content.show(activity)

    companion object {
        @JvmStatic
        fun pppTpppppTO(
            context: Context,
            adUnitId: String,
            request: pTppTOTO.pppTpppppOT_2,
            callback: pTppTOOO.pppTpppppTO_2,
        ) {
            MobileAds.load(adUnitId, { callback.pppTpppppTO(pTppTOOO.ppppTppppppO_2()) }, { callback.ppppTppppppO(it) })
        }
    }
}

abstract class pppTpppppTO_2 {
    open fun pppTpppppTO(ad: pTppTOOO.ppppTppppppO_2) {}
    open fun ppppTppppppO(error: pTppTOTO.pppTppppTO_2) {}
}
