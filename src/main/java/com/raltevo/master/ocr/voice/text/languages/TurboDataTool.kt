/*
 * Queues analytics events in an ObjectBox store and posts them as JSON arrays through NetManager;
 * it also builds the nested parameter maps and the query URL that those events carry. uploadEvent
 * and uploadInstallEvent send one record right away. A failed send writes the record into
 * tDataStore, and a successful one removes it by singleId. uploadRecentData posts stored records
 * from the last three days, and scheduling on the main-thread handler makes that pass run again
 * after a delay.
 */
package com.raltevo.master.ocr.voice.text.languages

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.webkit.WebView

import com.android.installreferrer.api.ReferrerDetails
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp
import com.raltevo.master.ocr.voice.text.languages.turboModel.TData
import com.raltevo.master.ocr.voice.text.languages.turboModel.TData_
import com.raltevo.master.ocr.voice.text.languages.turboModel.MyObjectBox

import io.objectbox.Box
import io.objectbox.BoxStore

import org.json.JSONArray
import org.json.JSONObject

object  TurboDataTool {
    
   /**
    * Lazy, so the store is built on first use, once TurboApp.instance is set.
    */
   val objectStore :BoxStore by lazy {
       MyObjectBox.builder()
           .androidContext(TurboApp.instance)
           .build()
   }

    /**
     * Opening this box forces objectStore, so it carries the same need for TurboApp.instance to be
     * set.
     */
    val tDataStore:Box<TData> by lazy {
        objectStore.boxFor(TData::class.java)
    }

    /**
     * Bound to the main looper, so refreshRunnable runs on the UI thread, and with it the
     * ObjectBox query in uploadRecentData.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * There is one shared Runnable instance so that removeCallbacks in scheduleUpload can cancel a
     * pending run.
     */
    private val refreshRunnable = Runnable {
        runUploadRecentData()
    }
    private fun runUploadRecentData(){
        uploadRecentData()
    }


    /**
     * Each record's JSON object becomes one element of a single array. reRun travels to
     * SyncCallback and decides whether onComplete starts another pass.
     */
    private  fun uploadData(list : List<TData> , reRun: Boolean) {
        val jsonList = JSONArray()
        list.forEach {
            jsonList.put(it.getJsonObject())
        }
        val params = jsonList.toString()
        NetManager.postEvent(params ,SyncCallback(list ,reRun))
    }

    fun uploadInstallEvent(map :  Map<String, Any?>) {
        // Returns early once the install is marked uploaded. The record is built with isInstall
        // true, so a successful send sets that mark.
        if(RemoteStore.isUploadInstalled()) return
        val str = JSONObject(map).toString()
        uploadData(listOf(TData(str , true)) , false)
    }


    fun uploadEvent(map :  Map<String, Any?> ) {
        val str = JSONObject(map).toString()
        uploadData(listOf(TData(str , false)) , false)
    }


    /**
     * Removing the runnable first keeps at most one run pending, however often this is called. The
     * default of 20 gives a delay of 20,000 ms.
     */
    fun scheduleUpload(delayInSeconds: Long = 20) {
        mainHandler.removeCallbacks(refreshRunnable)
        mainHandler.postDelayed(refreshRunnable, delayInSeconds * 1000)
    }

    private class SyncCallback(
        private val list : List<TData> ,
        private val reRun  : Boolean
    ) : NetManager.RequestListener {
        /**
         * Removal is wrapped in runCatching, so an error while deleting one record does not stop
         * the rest of the loop.
         */
        override fun onSuccess() {
            list.forEach {
                if(it.isInstall) {
                    RemoteStore.markInstallUploaded()
                }
                kotlin.runCatching {
                    tDataStore.remove(it.singleId)
                }
            }
        }
        /**
         * Putting the records stores them, so a one-off event that failed becomes eligible for a
         * later uploadRecentData pass.
         */
        override fun onFailure() {
            list.forEach {
                kotlin.runCatching {
                    tDataStore.put(it)
                }
            }
        }
        /**
         * Only batches sent from uploadRecentData pass reRun as true. One-off events never
         * reschedule.
         */
        override fun onComplete() {
            if(reRun) scheduleUpload()
        }

    }

    /**
     * RemoteStore.appId fills both daylight and ix, and bruegel is the current time in
     * milliseconds.
     */
    fun buildUrl(): String {
        val daylight = "?daylight=" + RemoteStore.appId
        val ix = "&ix=" + RemoteStore.appId
        val bruegel = "&bruegel=" + System.currentTimeMillis()
        val bolt= "&bolt=" + DeviceInfo.deviceModel
        val floc = "&floc=" + DeviceInfo.packagePrefix
        val ladybug = "&ladybug=" + DeviceInfo.osVersion
        val neutron = "&neutron=" + "partake"
        val binary = "&binary=" + DeviceInfo.appVersion
        val barrett = "&barrett=" + DeviceInfo.brand
        val bela = "&bela=" + RemoteStore.getGaid()
        return  "https://already.backend.example/ruben/imagen/inborn" +
                daylight +
                ix +
                bruegel +
                bolt +
                floc +
                ladybug +
                neutron +
                binary +
                barrett +
                bela
    }

   /**
    * Adds one fixed key beside the single nested entry made by buildBaseParams.
    */
   fun buildExtendedParams(): Map<String, Any?> {
       val values = buildBaseParams()
       values["autumnal"] =  "chris"
       return values
    }

    /**
     * getPackageInfo can throw NameNotFoundException. When referDetail is null, the string fields
     * become "" and the timestamps become 0L.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun buildInstallParams(referDetail: ReferrerDetails?): Map<String, Any?> {
        val clickLog  = LinkedHashMap<String, Any?>()
        clickLog["dialogue"] = "build/" + DeviceInfo.buildId
        clickLog["awl"] = referDetail?.installReferrer ?: ""
        clickLog["trunkful"] = referDetail?.installVersion ?: ""
        // Android requires a WebView to be created on the UI thread, so this method needs to be
        // called there.
        clickLog["gam"] = WebView(TurboApp.instance).settings.userAgentString
        clickLog["drake"] = "ohm"
        clickLog["faustian"] = referDetail?.referrerClickTimestampSeconds ?: 0L
        clickLog["civilian"] = referDetail?.installBeginTimestampSeconds ?: 0L
        clickLog["builtin"] = referDetail?.referrerClickTimestampServerSeconds ?: 0L
        clickLog["pore"] = referDetail?.installBeginTimestampServerSeconds ?: 0L
        val info = TurboApp.instance.packageManager.getPackageInfo(DeviceInfo.packageName , PackageManager.GET_ACTIVITIES)
        clickLog["cohn"] = info.firstInstallTime
        clickLog["vestige"] = info.lastUpdateTime
        val values = buildBaseParams()
        values["mullein"]   = clickLog
        return values
    }


    /**
     * All fields are nested under the key prick, so callers can add sibling keys. ann is a fresh
     * random UUID on every call.
     */
    private fun buildBaseParams(): MutableMap<String, Any?> {
        val configValues = java.util.LinkedHashMap<String, Any?>()
        configValues["freetown"] = java.util.Locale.getDefault().country
        configValues["floc"] = DeviceInfo.packageName
        configValues["bela"] = RemoteStore.getGaid()
        configValues["daylight"] = RemoteStore.appId
        configValues["binary"] = DeviceInfo.appVersion
        configValues["bruegel"] = System.currentTimeMillis()
        configValues["ladybug"] = DeviceInfo.osVersion
        configValues["ix"] = RemoteStore.appId
        configValues["bolt"] = DeviceInfo.deviceModel
        configValues["citation"] = DeviceInfo.simOperator
        configValues["ann"] = java.util.UUID.randomUUID().toString()
        configValues["kapok"] = java.util.Locale.getDefault()
        configValues["charles"] = DeviceInfo.sdkInt
        configValues["deplane"] = DeviceInfo.brand
        configValues["wildlife"] = DeviceInfo.timezoneOffset
        configValues["neutron"] = "partake"
        configValues["footwear"] = DeviceInfo.brand
        val values = java.util.LinkedHashMap<String, Any?>()
        values["prick"] = configValues
        return values
    }

    /**
     * The callback gets the fixed map, which it can change, and whatever map it returns is stored
     * under caviness.
     */
    fun buildConfigParams(callback: ( MutableMap<String, Any?> )-> Map<String, Any?> ) : Map<String, Any?> {
        val clickLog = java.util.LinkedHashMap<String, Any?>()
        clickLog["hyannis"] = "USD"
        clickLog["spiral"] = "Facebook"
        clickLog["shale"] = "admob"
        clickLog["solitary"] = ""
        clickLog["prowl"] = ""
        clickLog["hollow"] = "22.3.0"

        val caviness = callback(clickLog)
        val values = buildBaseParams()
        values["caviness"] = caviness
        return values
    }

    // Uploads up to 10 stored events from the last three days, or reschedules when nothing is pending.
    fun uploadRecentData(){
        // The window is 3 × 24 × 3,600,000 = 259,200,000 ms, counted back from now. This fits in
        // an Int before it is widened to Long.
        val query =tDataStore.query()
            .between(TData_.createTime,System.currentTimeMillis() - 3 * 24 * 3_600_000 , System.currentTimeMillis())
            .build()
        val array = query.find()
        // Install records are skipped after the install is marked uploaded, but they are not
        // deleted from the store.
        val pending = array.filterNot {
                it.isInstall && RemoteStore.isUploadInstalled()
            }
        // When there is nothing to send, the pass reschedules itself so that polling keeps going.
        if(pending.isEmpty()) {
            scheduleUpload()
            return
        }
        // At most 10 records go per pass. The rest wait for later passes.
        uploadData(pending.take(10) , true)
    }

}
