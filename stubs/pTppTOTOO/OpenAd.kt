// Stand-in for the ads SDK's open-app ad (plain: loads succeed, posted to the main looper).
package pTppTOTOO

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.FullScreenContent
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener

class ppppTppppppO_2 internal constructor() {
    private val content = FullScreenContent()

    fun pppTpppppO(cb: pTppTOTO.pppTppppTOp_2) {
        content.callback = cb
    }

    fun pppTpppppOT(listener: OnPaidEventListener) {
        content.paidListener = listener
    }

    fun pppTpppppOO(activity: Activity) = content.show(activity)

    abstract class ppppTppppppO_3 {
        open fun pppTpppppTO(ad: pTppTOTOO.ppppTppppppO_2) {}
        open fun ppppTppppppO(error: pTppTOTO.pppTppppTO_2) {}
    }

    companion object {
        @JvmStatic
        fun pppTpppppOp(
            context: Context,
            adUnitId: String,
            request: pTppTOTOT.ppppTppppppO_2,
            callback: pTppTOTOO.ppppTppppppO_2.ppppTppppppO_3,
        ) {
            MobileAds.load(adUnitId, { callback.pppTpppppTO(pTppTOTOO.ppppTppppppO_2()) }, { callback.ppppTppppppO(it) })
        }
    }
}
