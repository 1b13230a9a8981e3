package com.raltevo.master.ocr.voice.text.languages

import android.text.format.Formatter
import androidx.lifecycle.MutableLiveData
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService.State
import com.github.shadowsocks.database.Profile
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp
import com.raltevo.master.ocr.voice.text.languages.turboModel.HostRemote
import java.util.Timer
import java.util.TimerTask

object VpnManager {

    enum class ProcessState {
        Nothing, Connect, Disconnect, Test, ConnectByTest
    }

    interface VpnListener {
        fun onConnected()
        fun onStopped()
    }

    private var restarting = false

    /**
     * Assigning hosts also picks a random selectedHost; an empty list makes random() throw
     * NoSuchElementException.
     */
    var hosts: List<HostRemote> = emptyList()
        set(value) {
            selectedHost = value.random()
            field = value
        }

    var selectedHost: HostRemote? = null
        private set

    var processState: ProcessState = ProcessState.Nothing

    var connected = false
        private set

    /**
     * Runs on the Timer thread once a second and publishes duration even when stopped, so a reset
     * shows 00:00:00 on the next tick.
     */
    private val clockTask = object : TimerTask() {
        override fun run() {
            synchronized(VpnManager) { if (timerRunning) elapsedSeconds += 1 }

            // Example: 3725 seconds gives h=1, m=2, s=5, shown as 01:02:05.
            val h = elapsedSeconds / 3600
            val m = elapsedSeconds / 60 % 60
            val s = elapsedSeconds % 60

            duration.postValue(
                "${if (h < 10) "0$h" else h}:${if (m < 10) "0$m" else m}:${if (s < 10) "0$s" else s}"
            )
        }
    }

    private var elapsedSeconds = 0
    private var timerRunning = false
    private val timer = Timer()
    private var clockScheduled = false

    private var listener: VpnListener? = null

    private val connection = ShadowsocksConnection(true).apply {
        bandwidthTimeout = 3000L
    }

    var uploadSpeed = MutableLiveData<String>("0.0 Mb/s")
    var downloadSpeed = MutableLiveData<String>("0.0 Mb/s")
    var duration = MutableLiveData<String>("00:00:00")

    // Connection callback
    private val connectionCallback = object : ShadowsocksConnection.Callback {
        override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
            uploadSpeed.postValue(
                "${Formatter.formatFileSize(TurboApp.instance, stats.txRate)}/s"
            )
            downloadSpeed.postValue(
                "${Formatter.formatFileSize(TurboApp.instance, stats.rxRate)}/s"
            )
        }

        override fun onServiceConnected(service: IShadowsocksService) {
            // No-op
        }

        override fun stateChanged(
            state: State,
            profileName: String?,
            message: String?
        ) {
            when (state) {
                State.Connected -> {
                    // Recorded on every Connected and on every Stopped except the one swallowed
                    // during a restart.
                    Tools.recordVpnEvent()
                    markConnected()
                    listener?.onConnected()
                }
                State.Stopped -> {
                    // The first Stopped after a restart is swallowed, so connected stays true and
                    // the listener never sees onStopped. Only one Stopped is absorbed.
                    if (restarting) {
                        restarting = false
                    } else {
                        Tools.recordVpnEvent()
                        markDisconnected()
                        listener?.onStopped()
                    }
                }
                else -> {}
            }
        }

        // Repeats the same two connection calls as attachListener, passing this callback.
        override fun onBinderDied() {
            connection.disconnect(TurboApp.instance)
            connection.connect(TurboApp.instance, this)
        }
    }

    fun attachListener(c: VpnListener) {
        listener = c
        connection.disconnect(TurboApp.instance)
        connection.connect(
            TurboApp.instance,
            connectionCallback
        )
        // A TimerTask can be scheduled only once, so a later attachListener (a recreated screen)
        // keeps the running clock.
        if (!clockScheduled) timer.schedule(clockTask, 1000L, 1000L)
        clockScheduled = true
    }


    fun connectProfile(profile: Profile) {
        Core.switchProfile(profile.id)

        // When already connected, the restarting flag hides the Stopped state that this path
        // produces.
        if (connected) {
            restarting = true
            Core.reloadService()
        } else {
            Core.startService()
        }
    }

    fun stopVpn() {
        Core.stopService()
        // The state is cleared at once, without waiting for the Stopped callback.
        markDisconnected()
    }

    fun selectHost(host: HostRemote) {
        selectedHost = host
        // Picking a host while connected sets Disconnect; otherwise it sets Connect.
        processState = if (connected) {
            ProcessState.Disconnect
        } else {
            ProcessState.Connect
        }
    }

    @Synchronized
    fun startTimer() {
        // Ignored unless connected, so the clock never counts while disconnected.
        if (!connected) return
        timerRunning = true
        elapsedSeconds = 0
    }

    @Synchronized
    fun resetTimer() {
        timerRunning = false
        elapsedSeconds = 0
    }

    fun markConnected() {
        connected = true
    }

    fun markDisconnected() {
        connected = false
        resetTimer()
    }
}
