package com.raltevo.master.ocr.voice.text.languages.adLoader

import android.app.Activity

import com.raltevo.master.ocr.voice.text.languages.AdManager

class PageLoader(private val name: String) : BaseAdLoader<pTppTOOO.ppppTppppppO_2>(name) {

    val pageLoader: PageLoader
        get() = showAd(pTppTOOO.ppppTppppppO_2::class.java) as PageLoader

    fun showAd(activity: Activity, endAction: () -> Unit) {
        if (!adRemote.isAdOpen()) {
            logAction(reasonNoIds)
            endAction()
            return
        }
        if (ad == null) {
            if (name != "PAGE_ELSE") AdManager.pageElseLoader.showAd(activity, endAction)
            else endAction()
            return
        }
        ad?.pppTpppppOp(object : pTppTOTO.pppTppppTOp_2() {

            override fun pppTpppppO() {
                ad?.pppTpppppOT { adValue ->
                    onAdImpression(adValue, "InterstitialAd")
                }
                markShown()
                if (name == "PAGE_ELSE") pageLoader
            }
            override fun pppTpppppOT() {}

            override fun pppTpppppOp(adError: pTppTOTO.ppppTppppppO_2) {
                endAction.invoke()
            }
            override fun pppTpppppTO() {
                endAction.invoke()
            }

            override fun ppppTppppppO() {
                AdManager.recordClick(name)
            }
        })
        ad?.pppTpppppOO(activity)
    }
}
