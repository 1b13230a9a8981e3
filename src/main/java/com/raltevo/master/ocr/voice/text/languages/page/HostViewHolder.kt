package com.raltevo.master.ocr.voice.text.languages.page

import androidx.recyclerview.widget.RecyclerView

import com.raltevo.master.ocr.voice.text.languages.databinding.ViewHostBinding

/**
 * Keeps the generated binding so the adapter reaches row views directly.
 */
class HostViewHolder(val binding: ViewHostBinding) : RecyclerView.ViewHolder(binding.root)
