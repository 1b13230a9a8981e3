/*
 * Shows a two-column grid of hosts with a large native ad that is shown again on every resume.
 * Leaving through the toolbar shows the page-out ad first, while the adapter's callback calls
 * finish() directly with no ad.
 */
package com.raltevo.master.ocr.voice.text.languages.page

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.master.ocr.voice.text.languages.AdManager
import com.raltevo.master.ocr.voice.text.languages.databinding.PageListBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity

class HostsPage : TurboActivity<PageListBinding>() {
    private val adapter by lazy{ HostAdapter{finish()} }
    override fun onResumed() {
        super.onResumed()
        AdManager.naHomeLoader.nativeLoader.showAd(binding.layoutAd,this)
    }

    override fun registerCallbacks() {
        super.registerCallbacks()
        binding.toolbar.setNavigationOnClickListener { finishActivity() }
    }

    override fun initViews() {
        super.initViews()
        binding.layoutAd.setBig(true)
        binding.list.adapter = adapter
        binding.list.layoutManager = GridLayoutManager(this, 2)
        binding.list.addItemDecoration(ItemSpacing())
    }

    override fun finishActivity() {
        // super.finishActivity runs only inside the ad callback, so the page stays open until the
        // ad step completes.
        AdManager.pageOutLoader.showAd(this) {
            super.finishActivity()
        }
    }

    class ItemSpacing() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val spacing = 40
            // Offsets are in pixels: 40 above, right and below each cell, and none on the left.
            outRect.set(0, spacing, spacing, spacing)
        }
    }
}
