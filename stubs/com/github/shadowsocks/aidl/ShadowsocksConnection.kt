// Stand-in for the VPN engine's service connection (plain: no real service; states come from Core,
// traffic is measured from android.net.TrafficStats).
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

interface ppppTppppppO_2

private object ServiceStub : ppppTppppppO_2

class TrafficStats(private val txRate: Long, private val rxRate: Long) {
    fun pppTpppppOT(): Long = txRate
    fun pppTpppppOp(): Long = rxRate
}

class ShadowsocksConnection(private val listenForDeath: Boolean) {
    interface ppppTppppppO_2 {
        fun ppTpppOTpO(profileId: Long, stats: TrafficStats) {}
        fun pppTpppppO(service: com.github.shadowsocks.aidl.ppppTppppppO_2) {}
        fun pppTpppppOp(state: BaseService.State, profileName: String?, msg: String?) {}
        fun pppTpppppTO() {}
    }

    private var interval = 0L
    private var callback: ppppTppppppO_2? = null
    private var handler: Handler? = null
    private var lastTx = 0L
    private var lastRx = 0L
    private var lastTime = 0L
    private val tick = Runnable { sendTraffic() }

    fun pppTpppppO(timeoutMs: Long) {
        interval = timeoutMs
    }

    fun pppTpppppTO(context: Context, callback: ppppTppppppO_2) {
        pppTpppppOp(context)
        val h = Handler(Looper.getMainLooper())
        handler = h
        this.callback = callback
        Core.register(this)
        h.post { callback.pppTpppppO(ServiceStub) }
        if (Core.state == BaseService.State.Connected) h.post { startTraffic(h) }
    }

    fun pppTpppppOp(context: Context) {
        Core.unregister(this)
        handler?.removeCallbacksAndMessages(null)
        handler = null
        callback = null
    }

    internal fun postState(state: BaseService.State, profileName: String?, msg: String?) {
        val h = handler ?: return
        h.post {
            h.removeCallbacks(tick)
            callback?.pppTpppppOp(state, profileName, msg)
            if (state == BaseService.State.Connected && handler === h) startTraffic(h)
        }
    }

    private fun startTraffic(h: Handler) {
        if (interval <= 0) return
        lastTx = android.net.TrafficStats.getTotalTxBytes()
        lastRx = android.net.TrafficStats.getTotalRxBytes()
        lastTime = SystemClock.elapsedRealtime()
        h.removeCallbacks(tick)
        h.postDelayed(tick, interval)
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
        callback?.ppTpppOTpO(Core.profileId, stats)
        if (interval > 0 && handler === h) h.postDelayed(tick, interval)
    }
}
