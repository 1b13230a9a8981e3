package com.raltevo.master.ocr.voice.text.languages.turboModel

import androidx.annotation.Keep

import com.raltevo.master.ocr.voice.text.languages.RemoteStore

@Keep
class AdRemote(val name: String) {
    private var index = 0
    private var currentRepeat = 0
    private var repeatMax = 1

    var open = 0
        private set
    val switch = "on"
    val ids: List<String> = emptyList()
    var display = 0
        private set

    /**
     * Returns ids in order, then restarts up to repeatMax times, then null. With ids [a, b] and
     * repeatMax 1 the calls give a, b, a, b, null.
     */
    fun nextId(): String? {
        if (index < ids.size) {
            return ids[index++]
        }
        if (currentRepeat < repeatMax) {
            currentRepeat++
            index = 0
            return nextId()
        }
        return null
    }

    fun isAdOpen(): Boolean {
        // Closed if any id is empty. "refer" follows the referral state, and unknown switch values
        // close it.
        return if (ids.isNullOrEmpty()) {
            false
        }else if (ids.any { it.isNullOrEmpty() }) {
            false
        }else if (switch == "on") {
            true
        }else if (switch == "refer") {
            RemoteStore.isReferralActive()
        }else {
            false
        }
    }

    /**
     * Call before a new round of nextId.
     */
    fun reset(max: Int = 1): AdRemote {
        index = 0
        currentRepeat = 0
        repeatMax = max
        return this
    }
}
