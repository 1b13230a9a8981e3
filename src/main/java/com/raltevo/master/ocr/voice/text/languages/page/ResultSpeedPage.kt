/*
 * Shows live upload and download speeds by observing VpnManager's speed values for as long as this
 * page's lifecycle allows, alongside the large result native ad. Opening the page resets
 * processState to Nothing, which ends the test flow begun on the result page. Closing it shows the
 * page-out ad first.
 */
package com.raltevo.master.ocr.voice.text.languages.page

import com.raltevo.master.ocr.voice.text.languages.AdManager
import com.raltevo.master.ocr.voice.text.languages.VpnManager
import com.raltevo.master.ocr.voice.text.languages.databinding.PageSpeedBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity

class ResultSpeedPage : TurboActivity<PageSpeedBinding>() {
    override fun onResumed() {
        super.onResumed()
        AdManager.naResultLoader.nativeLoader.showAd(binding.layoutAd, this)
    }

    override fun registerCallbacks() {
        super.registerCallbacks()

        binding.toolbar.setNavigationOnClickListener {
            finishActivity()
        }

        VpnManager.also { vpnManager ->
            vpnManager.uploadSpeed.observe(this) {
                binding.tvUpload.text = it
            }
            vpnManager.downloadSpeed.observe(this) {
                binding.tvDownload.text = it
            }
        }
    }

    override fun initViews() {
        super.initViews()
        binding.layoutAd.setBig(true)

        VpnManager.also {
            // Clearing the state here stops ResultPage from treating a later resume as a pending
            // test request.
            it.processState = VpnManager.ProcessState.Nothing
        }
    }

    override fun finishActivity() {
        AdManager.pageOutLoader.showAd(
            mContext,
        ) {
            super.finishActivity()
        }
    }
}
