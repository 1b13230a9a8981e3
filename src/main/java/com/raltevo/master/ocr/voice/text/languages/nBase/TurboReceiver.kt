/*
 * Broadcast receiver handed to Core.init in TurboApp; it ignores every broadcast it receives.
 */
package com.raltevo.master.ocr.voice.text.languages.nBase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TurboReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
