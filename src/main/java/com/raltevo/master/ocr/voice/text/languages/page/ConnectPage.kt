/*
 * Runs a progress page in two passes. The first pass shows a scan percentage and a moving scanning
 * line, then a full-page ad, and then restarts this page with the extra stepFirst set to false.
 * The second pass shows connect or disconnect progress with a rotating image and opens the result
 * page after its ad. Each pass picks its page ad loader and native ad loader from AdManager by
 * stepFirst. onResume builds the progress timer and the animation, and onPause stops the
 * animation.
 */
package com.raltevo.master.ocr.voice.text.languages.page

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.view.View
import com.raltevo.master.ocr.voice.text.languages.AdManager
import com.raltevo.master.ocr.voice.text.languages.AnimationHelper
import com.raltevo.master.ocr.voice.text.languages.TimeTool
import com.raltevo.master.ocr.voice.text.languages.Tools
import com.raltevo.master.ocr.voice.text.languages.VpnManager
import com.raltevo.master.ocr.voice.text.languages.databinding.PageProcessBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp

class ConnectPage() : TurboActivity<PageProcessBinding>() {

    // The toolbar's navigation button does nothing on this page
    override fun finishActivity() {

    }

    /**
     * Holds the current animation so onPause can stop it; animateScan replaces it on every sweep
     * of the scanning line.
     */
    private var animator: ValueAnimator? = null
    /**
     * Defaults to true, so an intent without the extra runs the scan pass.
     */
    private var stepFirst = true

    companion object {
        /**
         * Only reads each loader property and discards the value, so any work happens inside those
         * getters.
         */
        fun preloadAds() {
            AdManager.naScanLoader.nativeLoader
            AdManager.naTestLoader.nativeLoader
            AdManager.pageScanLoader.pageLoader
            AdManager.pageTestLoader.pageLoader
            AdManager.pageOutLoader.pageLoader
            AdManager.naResultLoader.nativeLoader
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the running animation while the page is hidden. onResume builds a fresh one; the
        // listeners go first, so cancel and end start no further scan pass.
        animator?.removeAllListeners()
        animator?.cancel()
        animator?.end()
    }

    override fun onResume() {
        super.onResume()
        // The first pass waits on the scan loader and the second on the test loader; the timer
        // receives pageLoader.isNotLoading as its condition.
        val pageLoader = if (stepFirst) AdManager.pageScanLoader else AdManager.pageTestLoader
        TimeTool(
            5,
            20,
            { pageLoader.isNotLoading },
            { progress, over ->
                if (stepFirst) {
                    // The progress is cut to an int, so 42.7 shows as "Scanning 42 %".
                    binding.tv.text = "Scanning ${progress.toInt()} %"
                } else {
                    binding.tv.text =
                        when (VpnManager.processState) {
                            VpnManager.ProcessState.Connect, VpnManager.ProcessState.ConnectByTest -> "Connecting "
                            else -> "Disconnecting "
                        } + "${progress.toInt()} %"

                    // While disconnecting, the VPN is stopped once progress passes 89 (for example
                    // at 90 %), before the ad and the result page, and only while
                    // VpnManager.connected is still true.
                    if (VpnManager.connected && VpnManager.processState == VpnManager.ProcessState.Disconnect && progress > 89f) {
                        VpnManager.stopVpn()
                    }
                }
                if (over) {
                    // The pending flag is cleared before the ad. If it is set again by the time
                    // the ad callback runs, no page is opened.
                    TurboApp.setTestPending(false)
                    pageLoader.showAd(mContext) {
                        if (!TurboApp.isTestPending()) {
                            if (stepFirst) {
                                // Starts a new instance for the second pass and finishes this one,
                                // so the scan page is not left behind it.
                                startActivity(Intent(mContext, ConnectPage::class.java).also { it.putExtra("stepFirst", false) })
                                finish()
                            } else {
                                with(Tools) { launchActivity(ResultPage::class.java, true) }
                            }
                        }
                    }

                }
            }
        ).start(lifecycle)
        pageLoader.pageLoader

            if (stepFirst) {
                binding.ivScanning.visibility = View.VISIBLE
                // Starts flipped (rotationX 180) and moves from 0 down to 400 dp.
                animateScan(180f, 0f, Tools.dpToPx(mContext, 400f).toFloat())
            } else {
                binding.iv.visibility = View.VISIBLE
                binding.iv2.visibility = View.VISIBLE
                // Spins the iv image from 0 to 360 degrees.
                animator = AnimationHelper.createFloatAnimator(binding.iv, "rotation", values = *floatArrayOf(0f, 360f))
                animator?.start()
            }

    }

    // Moves the scanning line between the given positions, flipping it and reversing direction at each end
    private fun animateScan(current: Float, vararg y: Float) {
        binding.ivScanning.rotationX = current
        animator = AnimationHelper.createFloatAnimator(binding.ivScanning, "translationY", 1500, 0, values = *y)
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                // reverse() flips y in place, so the same array alternates between 0 to 400 dp and
                // 400 dp to 0, while rotationX toggles between 180 and 0.
                animateScan(if (current == 180f) 0f else 180f, *y.apply { reverse() })
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}

        })
        animator?.start()
    }

    override fun onResumed() {
        super.onResumed()
        val loader = if (stepFirst) AdManager.naScanLoader else AdManager.naTestLoader
        // Shows the native ad in the layout that initViews set to big, so the ad includes its
        // media image.
        loader.nativeLoader.showAd(binding.layoutAd, this)
    }

    override fun registerCallbacks() {
        super.registerCallbacks()
        binding.toolbar.setNavigationOnClickListener { finishActivity() }
    }

    override fun initViews() {
        super.initViews()
        binding.layoutAd.setBig(true)
        stepFirst = intent.getBooleanExtra("stepFirst", true)
        if (stepFirst) {
            binding.toolbar.title = "Scan"
        } else {

            // For the second pass, Connect and ConnectByTest give the title "Connect", and any
            // other state gives "Disconnect".
            binding.toolbar.title = when (VpnManager.processState) {
                VpnManager.ProcessState.Connect, VpnManager.ProcessState.ConnectByTest -> "Connect"
                else -> "Disconnect"
            }

        }
    }
}
