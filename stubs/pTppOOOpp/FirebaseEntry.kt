// Stand-in for the Firebase entry holder (hands on to the served com.google.firebase.ktx.Firebase).
package pTppOOOpp

import com.google.firebase.ktx.Firebase

object ppppTppppppO_2 {
    val ppppTppppppO: Firebase = Firebase
}
