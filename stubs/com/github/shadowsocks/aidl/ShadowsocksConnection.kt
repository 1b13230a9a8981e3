// Stand-in for the VPN engine's service connection (plain: no real service; states come from Core,
// traffic is measured from android.net.TrafficStats).
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

interface IShadowsocksService

private object ServiceStub : IShadowsocksService

class TrafficStats(val txRate: Long, val rxRate: Long)

/**
 * listenForDeath is ignored here, so onBinderDied is never called. The library's connection calls
 * it when the service dies and the flag is set.
 */
class ShadowsocksConnection(private val listenForDeath: Boolean) {
    interface Callback {
        fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
        fun onServiceConnected(service: IShadowsocksService) {}
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {}
        fun onBinderDied() {}
    }

    var bandwidthTimeout = 0L
    private var callback: Callback? = null
    private var handler: Handler? = null
    private var lastTx = 0L
    private var lastRx = 0L
    private var lastTime = 0L
    private val tick = Runnable { sendTraffic() }

    fun connect(context: Context, callback: Callback) {
        disconnect(context)
        val h = Handler(Looper.getMainLooper())
        handler = h
        this.callback = callback
        Core.register(this)
        h.post { callback.onServiceConnected(ServiceStub) }
        if (Core.state == BaseService.State.Connected) h.post { startTraffic(h) }
    }

    fun disconnect(context: Context) {
        Core.unregister(this)
        handler?.removeCallbacksAndMessages(null)
        handler = null
        callback = null
    }

    internal fun postState(state: BaseService.State, profileName: String?, msg: String?) {
        val h = handler ?: return
        h.post {
            h.removeCallbacks(tick)
            callback?.stateChanged(state, profileName, msg)
            if (state == BaseService.State.Connected && handler === h) startTraffic(h)
        }
    }

    private fun startTraffic(h: Handler) {
        if (bandwidthTimeout <= 0) return
        lastTx = android.net.TrafficStats.getTotalTxBytes()
        lastRx = android.net.TrafficStats.getTotalRxBytes()
        lastTime = SystemClock.elapsedRealtime()
        h.removeCallbacks(tick)
        h.postDelayed(tick, bandwidthTimeout)
    }

    private fun sendTraffic() {
        val h = handler ?: return
        val now = SystemClock.elapsedRealtime()
        val tx = android.net.TrafficStats.getTotalTxBytes()
        val rx = android.net.TrafficStats.getTotalRxBytes()
        val ms = (now - lastTime).coerceAtLeast(1L)
        val stats = TrafficStats((tx - lastTx).coerceAtLeast(0L) * 1000 / ms, (rx - lastRx).coerceAtLeast(0L) * 1000 / ms)
        lastTx = tx
        lastRx = rx
        lastTime = now
        callback?.trafficUpdated(Core.profileId, stats)
        if (bandwidthTimeout > 0 && handler === h) h.postDelayed(tick, bandwidthTimeout)
    }
}
