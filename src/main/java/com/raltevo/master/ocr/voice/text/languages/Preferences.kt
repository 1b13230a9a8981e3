/*
 * Reads and writes typed values in the app's private settings file, choosing the typed getter or
 * setter from the runtime type of the default or the value. Both throw IllegalArgumentException
 * for any other type, so callers must pass a Boolean, Int, Long, Float or String.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.content.Context
import android.content.SharedPreferences
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp

// The app's own settings file, typed by the default or the value given
private val preferences: SharedPreferences
    get() = TurboApp.instance.getSharedPreferences("turbo", Context.MODE_PRIVATE)

/**
 * The default fixes the type that is read, so a key saved as an Int must be read with an Int
 * default such as 0, not 0L.
 */
@Suppress("UNCHECKED_CAST")
fun <T> readPreference(key: String, default: T): T = when (default) {
    is Boolean -> preferences.getBoolean(key, default)
    is Int -> preferences.getInt(key, default)
    is Long -> preferences.getLong(key, default)
    is Float -> preferences.getFloat(key, default)
    is String -> preferences.getString(key, default)
    else -> throw IllegalArgumentException("Unsupported preference type for $key")
} as T

fun saveData(key: String, value: Any) {
    // apply() on the editor queues the disk write without waiting, and the new value can be read
    // back at once.
    preferences.edit().apply {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is String -> putString(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
    }.apply()
}
