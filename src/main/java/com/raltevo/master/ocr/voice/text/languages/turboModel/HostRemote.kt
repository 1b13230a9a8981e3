package com.raltevo.master.ocr.voice.text.languages.turboModel

import androidx.annotation.Keep

import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager

import java.util.UUID

import kotlin.random.Random

@Keep
class HostRemote {
    val id: String = UUID.randomUUID().toString()
    val host = ""
    val name = ""
    private val pwd = "YOUR_SS_PASSWORD"
    private val method = "chacha20-ietf-poly1305"
    /**
     * Chosen once per instance, from 3261 to 3264 inclusive.
     */
    private val port = (3261..3264).random(Random)


    fun getProfile(): Profile {
        ProfileManager.clear()
        val profile = Profile()
        profile.password = pwd
        profile.remotePort = port
        profile.method = method
        profile.host = host
        profile.name = name
        // Callers should use the returned profile rather than the local one.
        return ProfileManager.createProfile(profile)
    }
}
