// Stand-in for the VPN engine's profile and profile store (plain: profiles are kept in memory).
package com.github.shadowsocks.database

class Profile {
    var id: Long = 0
    var name: String? = null
    var host = ""
    var remotePort = 8388
    var password = ""
    var method = ""
}

object ProfileManager {
    private val profiles = LinkedHashMap<Long, Profile>()
    private var nextId = 1L

    @Synchronized
    fun clear() {
        profiles.clear()
    }

    @Synchronized
    fun createProfile(profile: Profile): Profile {
        profile.id = nextId++
        profiles[profile.id] = profile
        return profile
    }

    @Synchronized
    internal fun getProfile(id: Long): Profile? = profiles[id]
}
