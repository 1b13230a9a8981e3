/*
 * Runs a two-step progress screen, first scanning and then testing, in one activity class told
 * apart by the stepFirst extra. Each resume starts a TimeTool tied to the lifecycle that updates
 * the percentage label and, when finished, shows that step's page ad and then moves on. The scan
 * step relaunches this page for the test step, and the test step opens ResultSpeedPage. onPause
 * stops the current animation and onResume starts a new one: a looping scan sweep for the first
 * step or a rotation for the second.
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
import com.raltevo.master.ocr.voice.text.languages.adLoader.PageLoader
import com.raltevo.master.ocr.voice.text.languages.databinding.PageProcessBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp

class ProcessPage : TurboActivity<PageProcessBinding>() {

     /**
      * Read from the intent in initViews. It is true when the extra is absent, so the page starts
      * at the scan step.
      */
     private var stepFirst = true
     /**
      * Holds the latest animation so onPause can stop it; each scan pass replaces it.
      */
     private var animator: ValueAnimator? = null


    override fun onPause() {
        super.onPause()
        // The listeners go first, so cancel and end start no further scan pass; onResume builds a fresh one.
        animator?.removeAllListeners()
        animator?.cancel()
        animator?.end()
    }

    override fun onResume() {
        super.onResume()

        val pageLoader: PageLoader = if (stepFirst) AdManager.pageScanLoader else AdManager.pageTestLoader
        // Progress is shown truncated to a whole percent and speeds up once the step's ad is no
        // longer loading; once finished is true the ad is shown, then navigation follows.
        TimeTool(5, 20, { pageLoader.isNotLoading }, { progress: Float, finished: Boolean ->
                if (stepFirst) {
                    binding.tv.text = "Scanning ${progress.toInt()} %"
                } else {
                    binding.tv.text = "Testing ${progress.toInt()} %"
                }
                if (finished) {
                    // The pending flag is cleared before the ad is shown. If it has been set again
                    // by the time the ad callback runs, navigation is skipped.
                    TurboApp.setTestPending(false)
                    pageLoader.showAd(this) {
                        if (TurboApp.isTestPending()) return@showAd
                        if (stepFirst) {
                            // The test step runs in a fresh instance with stepFirst false, and
                            // finishing this one leaves a single ProcessPage on the stack.
                            val intent = Intent(this, ProcessPage::class.java)
                            intent.putExtra("stepFirst", false)
                            startActivity(intent)
                            finish()
                        } else {
                            with(Tools) { launchActivity(ResultSpeedPage::class.java,true) }
                        }
                    }
                }
            })
            .start(lifecycle)
        // Only the property access matters here; its value is discarded.
        pageLoader.pageLoader
        if (stepFirst) {
            binding.ivScanning.visibility = View.VISIBLE
            animateScan(180f, 0f, Tools.dpToPx(this,400f).toFloat())
        } else {
            binding.iv.visibility = View.VISIBLE
            binding.iv2.visibility = View.VISIBLE
            animator = AnimationHelper.createFloatAnimator(binding.iv,"rotation", values = *floatArrayOf(0f,360f))
            animator?.start()
        }

    }

    /**
     * Each pass moves the scan image along translationY through values over 1500 ms. The end
     * listener then starts the next pass with rotationX toggled between 180 and 0, as in 180, 0,
     * 180. sort keeps the values ascending, so every pass runs from 0 to the 400 dp offset.
     */
    private fun animateScan(startDegrees: Float, vararg values: Float) {
        binding.ivScanning.rotationX = startDegrees
        animator = AnimationHelper.createFloatAnimator(binding.ivScanning,"translationY",1500L,0, values = *values)
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                val toDegrees = if (startDegrees == 180f) 0f else 180f
                values.sort()
                animateScan(toDegrees, *values)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator?.start()
    }

    companion object{
        fun preloadAds() {
            AdManager.naResultLoader.nativeLoader
            AdManager.naScanLoader.nativeLoader
            AdManager.pageScanLoader.pageLoader
            AdManager.pageTestLoader.pageLoader
            AdManager.pageOutLoader.pageLoader
            AdManager.naHostLoader.nativeLoader
        }
    }


    override fun onResumed() {
        super.onResumed()
        val nativeLoader = if(stepFirst) AdManager.naResultLoader else AdManager.naScanLoader
        nativeLoader.nativeLoader.showAd(binding.layoutAd,this)
    }

    override fun registerCallbacks() {
        super.registerCallbacks()
        binding.toolbar.setNavigationOnClickListener { finishActivity() }
    }

    override fun initViews() {
        super.initViews()
        binding.layoutAd.setBig(true)
        stepFirst = intent.getBooleanExtra("stepFirst", true)
    }

    override fun finishActivity() {

    }
}
