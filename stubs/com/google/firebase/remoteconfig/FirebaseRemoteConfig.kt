// Stand-in for Firebase Remote Config (small replacement: the server side is the JSON template file
// named by the system property "firebase.remoteconfig.template").
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var active: Map<String, String> = emptyMap()

    @Volatile
    private var settings = FirebaseRemoteConfigSettings(43200L)

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return TaskCompletionSource<Void?>().apply { setResult(null) }.task
    }

    /** Reads the template and activates its values; true when the active values changed. */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        try {
            val fetched = readTemplate()
            val changed = synchronized(this) { (fetched != active).also { active = fetched } }
            source.setResult(changed)
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }

    fun getString(key: String): String = active[key] ?: ""

    fun getLong(key: String): Long = active[key]?.trim()?.toLongOrNull() ?: 0L

    private fun readTemplate(): Map<String, String> {
        val path = System.getProperty(TEMPLATE_PROPERTY)
            ?: throw IllegalStateException("System property $TEMPLATE_PROPERTY is not set")
        val json = JSONObject(File(path).readText())
        val parameters = if (json.has("parameters")) json.getJSONObject("parameters") else JSONObject()
        val values = LinkedHashMap<String, String>()
        for (key in parameters.keys()) {
            // Only default values are read, unlike the server, which applies conditional values.
            val defaultValue = parameters.getJSONObject(key).optJSONObject("defaultValue") ?: continue
            if (defaultValue.has("value")) values[key] = defaultValue.getString("value")
        }
        return values
    }

    companion object {
        const val TEMPLATE_PROPERTY = "firebase.remoteconfig.template"

        internal val instance = FirebaseRemoteConfig()
    }
}

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 43200L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
