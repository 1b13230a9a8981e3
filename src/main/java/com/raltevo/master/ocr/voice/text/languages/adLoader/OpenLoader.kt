package com.raltevo.master.ocr.voice.text.languages.adLoader

import android.app.Activity

import com.raltevo.master.ocr.voice.text.languages.AdManager

class OpenLoader(private val name: String) : BaseAdLoader<pTppTOTOO.ppppTppppppO_2>(name) {

    val openLoader: OpenLoader
        get() = showAd(pTppTOTOO.ppppTppppppO_2::class.java) as OpenLoader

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
        ad?.pppTpppppO(object : pTppTOTO.pppTppppTOp_2() {
            override fun pppTpppppOT() {}
            override fun pppTpppppO() {
                ad?.pppTpppppOT { adValue ->
                    onAdImpression(adValue, "AppOpenAd")
                }
                markShown()
            }
            override fun pppTpppppOp(adError: pTppTOTO.ppppTppppppO_2) {
                endAction.invoke()
            }
            override fun pppTpppppTO() {
                ad = null
                endAction.invoke()
            }
            override fun ppppTppppppO() {
                AdManager.recordClick(name)
            }
        })
        ad?.pppTpppppOO(activity)
    }
}
