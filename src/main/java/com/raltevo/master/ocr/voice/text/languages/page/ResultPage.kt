/*
 * Shows the outcome screen after a VPN session, picking its images and background from
 * VpnManager.connected and showing the small result native ad. The speed button starts the test
 * right away when connected. When disconnected, it stores ProcessState.ConnectByTest in VpnManager
 * and opens MainActivity; the next onResumed here sees that state and goes on into the test. Every
 * exit path goes through finishActivity, so the page-out ad is shown before the page closes.
 */
package com.raltevo.master.ocr.voice.text.languages.page

import androidx.core.view.isVisible
import com.raltevo.master.ocr.voice.text.languages.AdManager
import com.raltevo.master.ocr.voice.text.languages.R
import com.raltevo.master.ocr.voice.text.languages.RemoteStore
import com.raltevo.master.ocr.voice.text.languages.Tools
import com.raltevo.master.ocr.voice.text.languages.VpnManager
import com.raltevo.master.ocr.voice.text.languages.databinding.PageResultBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity

class ResultPage : TurboActivity<PageResultBinding>() {
    /**
     * Marks the flow as a speed test and preloads ProcessPage's ads before opening it. The
     * page-enter ad is shown first, and ProcessPage opens only from its callback.
     */
    private fun toTestProcess() {
        VpnManager.processState = VpnManager.ProcessState.Test
        ProcessPage.preloadAds()

        AdManager.pageEnterLoader.showAd(mContext) {
            with(Tools) {
                launchActivity(ProcessPage::class.java, true)
            }
        }
    }

    override fun onResumed() {
        super.onResumed()
        VpnManager.also { vpnManager ->
            if (vpnManager.processState == VpnManager.ProcessState.ConnectByTest) {
                // ConnectByTest is set only by the speed button when it was pressed while
                // disconnected, so resuming with it continues that request.
                toTestProcess()
            } else {
                // Any other state, Test included, is reset to Nothing, and the result native ad is
                // shown only in this branch, not when the page heads straight into the test.
                vpnManager.processState = VpnManager.ProcessState.Nothing
                AdManager.naResultLoader.nativeLoader.showAd(binding.layoutAd, this)
            }
            // Preload the ads used by the following pages while connected
            if (vpnManager.connected) {
                val adManager = AdManager
                adManager.pageOutLoader.pageLoader
                adManager.pageLoadingLoader.pageLoader
                adManager.pageEnterLoader.pageLoader
                adManager.naHomeLoader.nativeLoader
            }
        }
    }

    override fun registerCallbacks() {
        super.registerCallbacks()
        binding.toolbar.setNavigationOnClickListener {
            finishActivity()
        }

        with(Tools) {
            binding.btnSpeed.setThrottledClickListener {
                val vpnManager = VpnManager
                if (vpnManager.connected) {
                    toTestProcess()
                } else {
                    // Set before leaving so this page's onResumed can pick the request up when the
                    // user comes back.
                    vpnManager.processState = VpnManager.ProcessState.ConnectByTest
                    launchActivity(MainActivity::class.java, true)
                }
            }

            binding.btnHome.setThrottledClickListener { finishActivity() }
        }
    }

    override fun initViews() {
        super.initViews()
        binding.layoutAd.setBig(false)

        // The speed button is shown only when the referral flag is on; otherwise it keeps its
        // layout visibility.
        if (RemoteStore.isReferralActive()) {
            binding.btnSpeed.isVisible = true
        }

        VpnManager.also {
            // The timer is started whether or not the VPN is connected.
            it.startTimer()

            if (it.connected) {
                binding.ivResult.setImageResource(R.mipmap.ic_result_on)
                binding.tvResult.setImageResource(R.mipmap.ic_result_tv_on)
                binding.root.setBackgroundResource(R.drawable.ic_bg_1)
            } else {
                binding.ivResult.setImageResource(R.mipmap.ic_result_off)
                binding.tvResult.setImageResource(R.mipmap.ic_result_tv_off)
                binding.root.setBackgroundResource(R.drawable.ic_bg_2)
            }
        }
    }

    override fun finishActivity() {
        // The toolbar, the home button and any other finishActivity call all wait on this ad,
        // because super.finishActivity runs only from its callback.
        AdManager.pageOutLoader.showAd(
            mContext,
        ) {
            super.finishActivity()
        }
    }
}
