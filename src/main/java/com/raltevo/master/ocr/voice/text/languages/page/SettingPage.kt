/*
 * Settings screen with three actions: rate, share and privacy policy. Rating tries the Play Store
 * app first and falls back to the web store link. Sharing sends that same link as plain text. Any
 * launch failure shows a "Can not launch" snackbar instead of crashing.
 */
package com.raltevo.master.ocr.voice.text.languages.page

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.net.toUri
import com.raltevo.master.ocr.voice.text.languages.R
import com.raltevo.master.ocr.voice.text.languages.Tools
import com.raltevo.master.ocr.voice.text.languages.databinding.PageSettingBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp

class SettingPage : TurboActivity<PageSettingBinding>() {
    /**
     * Built once on first use from the application's package name, then reused by both the share
     * text and the rating fallback.
     */
    private val storeUrl: String by lazy {
        "https://play.google.com/store/apps/details?id=${
            TurboApp.instance.packageName
        }"
    }

    private fun rateApp() {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = "market://details?id=$packageName".toUri()
                // Pinning the package keeps the market link from opening in any other store app,
                // so resolveActivity returns null unless the Play Store app is installed.
                setPackage("com.android.vending")
            }

            // Fall back to the web store page when the Play Store app is missing
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                openUrl(storeUrl)
            }

        } catch (e: ActivityNotFoundException) {
            showLaunchError()
        }
    }

    private fun showLaunchError() {
        showSnackbar("Can not launch")
    }

    override fun registerCallbacks() {
        super.registerCallbacks()
        binding.toolbar.setNavigationOnClickListener { finishActivity() }

        with(Tools) {
            binding.btnRate.setThrottledClickListener {
                rateApp()
            }
            binding.btnShare.setThrottledClickListener {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, storeUrl)
                sendIntent.type = "text/plain"
                // The chooser lets the user pick the target app every time instead of reusing a
                // default.
                startActivity(Intent.createChooser(sendIntent, "Share"))
            }
            binding.btnPolicy.setThrottledClickListener { openUrl(getString(R.string.policy)) }
        }
    }

    private fun openUrl(url: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    url.toUri()
                )
            )
        } catch (_: Exception) {
            showLaunchError()
        }
    }
}
