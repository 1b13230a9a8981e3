/*
 * Lists VpnManager.hosts in a RecyclerView and checks the row whose id matches the selected host.
 * Tapping a row selects that host and then calls onClickCallback.
 */
package com.raltevo.master.ocr.voice.text.languages.page

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.master.ocr.voice.text.languages.Tools
import com.raltevo.master.ocr.voice.text.languages.VpnManager
import com.raltevo.master.ocr.voice.text.languages.databinding.ViewHostBinding

class HostAdapter(
    private val onClickCallback: () -> Unit
) : RecyclerView.Adapter<HostViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HostViewHolder {
        val binding =
            ViewHostBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HostViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HostViewHolder, position: Int) {
        val host = VpnManager.hosts[position]
        holder.mBinding.tvHost.text = host.name
        // Compares by id, so when no host is selected every row is unchecked.
        holder.mBinding.tvHost.isChecked = (host.id == VpnManager.selectedHost?.id)
        with(Tools) {
            holder.mBinding.tvHost.setThrottledClickListener {
                // Looks the host up again by the bound position at click time; the callback runs
                // only after selectHost returns.
                VpnManager.selectHost(VpnManager.hosts[position])
                onClickCallback()
            }
        }
    }

    override fun getItemCount() = VpnManager.hosts.size
}
