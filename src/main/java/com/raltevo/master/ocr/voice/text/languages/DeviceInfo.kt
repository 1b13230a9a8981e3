package com.raltevo.master.ocr.voice.text.languages

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp
import java.util.TimeZone

object DeviceInfo {
    val brand: String
        get() = Build.BRAND.replace(";", "")

    val deviceModel: String
        get() = Build.MODEL

    val osVersion: String
        get() = Build.VERSION.RELEASE

    val appVersion: String
        get() = TurboApp.instance.let { app ->
            try {
                // Returns an empty string when versionName is null or the package lookup fails.
                app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
        }

    val packageName: String
        get() = TurboApp.instance.packageName

    /**
     * A fixed string, not read from the running package, so it stays the same under another
     * applicationId.
     */
    val packagePrefix: String
        get() = "com.raltevo.master.ocr.voice.text.languages"

    val simOperator: String
        get() = (TurboApp.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .simOperator.orEmpty()

    val timezoneOffset: Int
        get() = TimeZone.getDefault().rawOffset

    val buildId: String
        get() = Build.ID

    val sdkInt: Int
        get() = Build.VERSION.SDK_INT
}
