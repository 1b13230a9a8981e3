// Stand-in for Firebase Analytics' Kotlin entry (plain: one shared analytics instance).
package pTppOTOpO

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

object ppppTppppppO_2 {
    fun ppppTppppppO(firebase: Firebase): FirebaseAnalytics = FirebaseAnalytics.instance
}
