// Stand-in for Firebase Analytics' Kotlin entry (plain: one shared analytics instance).
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/**
 * Needs no Firebase initialization, unlike the real accessor.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
