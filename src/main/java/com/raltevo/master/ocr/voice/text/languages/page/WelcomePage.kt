package com.raltevo.master.ocr.voice.text.languages.page

import com.raltevo.master.ocr.voice.text.languages.AdManager
import com.raltevo.master.ocr.voice.text.languages.NetManager
import com.raltevo.master.ocr.voice.text.languages.RemoteStore
import com.raltevo.master.ocr.voice.text.languages.TimeTool
import com.raltevo.master.ocr.voice.text.languages.Tools
import com.raltevo.master.ocr.voice.text.languages.TurboDataTool
import com.raltevo.master.ocr.voice.text.languages.databinding.PageWelcomeBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity

class WelcomePage : TurboActivity<PageWelcomeBinding>() {

    var dataLoaded = false
    var useAltAd = false

    companion object {
        var started = true
    }

    private val timer: TimeTool by lazy {
        // The end check starts as always false, so the progress cannot finish until the network
        // callback in onResume installs a real one.
        TimeTool(5, 20, {
            false
        }, { progress, searchEnd ->
            binding.seekbar.progress = progress.toInt()
            binding.tvProgress.text = "${binding.seekbar.progress} %"
            // At the end, show the ad from the loader chosen by the referral flag; both paths go
            // on to MainActivity through endAction.
            if (searchEnd) {
                if (useAltAd) {
                    AdManager.pageLoadingLoader.showAd(
                        mContext,
                        endAction
                    )
                }else{
                    AdManager.openLoader.showAd(
                        mContext,
                        endAction
                    )
                }
            }
        })
    }

    private val endAction = {
        with(Tools) { launchActivity(MainActivity::class.java, true) }
    }

    /**
     * Empty body, so the base implementation does not run here.
     */
    override fun finishActivity() {

    }

    override fun onResume() {
        super.onResume()
        started = true
        binding.seekbar.isEnabled = true
        Tools.refreshRemoteConfig()
        // Reset on every resume, before the request, so the end check waits for this request even
        // when its callback comes at once.
        dataLoaded = false
        // The callback may arrive off the main thread, so loader and timer work is posted to the
        // UI thread.
        NetManager.requestData {
            RemoteStore.setCloakWhite(it)
            useAltAd = RemoteStore.isReferralActive()
            dataLoaded = true
            runOnUiThread {
                if (useAltAd) {
                    AdManager.pageLoadingLoader.pageLoader
                    // The progress ends only when data has arrived and the selected ad is ready.
                    timer.setEndCheck { dataLoaded && AdManager.pageLoadingLoader.isNotLoading }
                } else {
                    AdManager.openLoader.openLoader
                    timer.setEndCheck { dataLoaded && AdManager.openLoader.isNotLoading }
                }
            }
        }
        timer.start(lifecycle)
    }

    override fun onResumed() {
        super.onResumed()
        AdManager.naHomeLoader.nativeLoader
        AdManager.pageEnterLoader.pageLoader
        AdManager.pageElseLoader.pageLoader
        TurboDataTool.uploadEvent(TurboDataTool.buildExtendedParams())
    }

}
