// Stand-in for the VPN engine's core (plain stand-in for a device: no real tunnel; states reach
// every connected callback on the main looper).
package com.github.shadowsocks

import android.app.Application
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService.State
import com.github.shadowsocks.database.ProfileManager
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.reflect.KClass

object Core {
    private var app: Application? = null
    private var chosenId = 0L
    private var profileName: String? = null
    private val connections = CopyOnWriteArraySet<ShadowsocksConnection>()

    @Volatile
    var state = State.Idle
        private set

    @Volatile
    internal var profileId = 0L
        private set

    fun init(app: Application, icon: Int, receiver: KClass<out Any>) {
        this.app = app
    }

    @Synchronized
    fun switchProfile(id: Long) {
        chosenId = id
    }

    @Synchronized
    fun startService() {
        if (!useChosenProfile()) return
        move(State.Connecting)
        move(State.Connected)
    }

    @Synchronized
    fun reloadService() {
        if (!useChosenProfile()) return
        move(State.Stopped)
        move(State.Connected)
    }

    /** Stopping an engine that is not running changes nothing, as on a device. */
    @Synchronized
    fun stopService() {
        if (state == State.Idle || state == State.Stopped) return
        move(State.Stopped)
    }

    internal fun register(connection: ShadowsocksConnection) {
        connections.add(connection)
    }

    internal fun unregister(connection: ShadowsocksConnection) {
        connections.remove(connection)
    }

    /** False (and Stopped with a message) when no stored profile has the chosen id. */
    private fun useChosenProfile(): Boolean {
        val profile = ProfileManager.getProfile(chosenId)
        if (profile == null) {
            move(State.Stopped, "No profile with id $chosenId")
            return false
        }
        profileId = profile.id
        profileName = profile.name
        return true
    }

    private fun move(next: State, msg: String? = null) {
        state = next
        val name = profileName
        connections.forEach { it.postState(next, name, msg) }
    }
}
