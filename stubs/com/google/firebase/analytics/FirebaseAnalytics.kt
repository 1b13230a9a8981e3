// Stand-in for Firebase Analytics (plain: events are written to the log).
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    /**
     * Only logs, unlike Firebase, which sends events.
     */
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name $params")
    }

    internal companion object {
        val instance = FirebaseAnalytics()
    }
}
