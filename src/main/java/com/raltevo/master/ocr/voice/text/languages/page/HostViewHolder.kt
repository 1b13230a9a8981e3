package com.raltevo.master.ocr.voice.text.languages.page

import androidx.recyclerview.widget.RecyclerView

import com.raltevo.master.ocr.voice.text.languages.databinding.ViewHostBinding

/**
 * Keeps the generated binding so the adapter reaches row views directly.
 */
class HostViewHolder(val mBinding: ViewHostBinding) : RecyclerView.ViewHolder(mBinding.root)
