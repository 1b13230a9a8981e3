package com.raltevo.master.ocr.voice.text.languages.turboModel

import androidx.annotation.Keep

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import org.json.JSONObject

@Keep
@Entity
class TData(
    val json: String = "",
    var isInstall: Boolean = false,
) {
    /**
     * ObjectBox assigns the id on put while it is 0.
     */
    @Id
    var singleId: Long = 0
    var createTime = System.currentTimeMillis()

    /**
     * Parses on every call and throws JSONException when json is not a JSON object.
     */
    fun getJsonObject(): JSONObject {
        return JSONObject(json)
    }
}
