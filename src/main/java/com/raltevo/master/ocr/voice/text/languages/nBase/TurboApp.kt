/*
 * Sets up the application when it starts: the VPN core and startup tasks in every process, and in
 * the main process only the ad ID, ads, remote config, upload scheduling and Adjust attribution.
 * Companion fields hold process-wide flags that the activity lifecycle callbacks read and write.
 * When the last started activity stops, the VPN state decides whether a restart or test is marked
 * pending, and a delayed disconnect is queued. When an activity starts again from zero, a pending
 * flag sends the user to WelcomePage, and any queued disconnect is cancelled.
 */
package com.raltevo.master.ocr.voice.text.languages.nBase

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.github.shadowsocks.Core
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.raltevo.master.ocr.voice.text.languages.R
import com.raltevo.master.ocr.voice.text.languages.RemoteStore
import com.raltevo.master.ocr.voice.text.languages.Tools
import com.raltevo.master.ocr.voice.text.languages.TurboDataTool
import com.raltevo.master.ocr.voice.text.languages.VpnManager
import com.raltevo.master.ocr.voice.text.languages.page.MainActivity
import com.raltevo.master.ocr.voice.text.languages.page.WelcomePage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import startup.AppStartup
import kotlin.properties.Delegates

class TurboApp : Application() {

    companion object {
        private var vpnRestartPending = false
        private var testPending = false
        private var welcomeNeeded = false


        private var advertisingId: String = ""
        private var publicIp: String = ""
        private var adOpened = false
        /**
         * Set first thing in onCreate; reading it before that throws, because Delegates.notNull
         * has no value yet.
         */
        var instance: TurboApp by Delegates.notNull()

        fun setAdvertisingId(id: String) {
            advertisingId = id
        }
        fun getAdvertisingId(): String = advertisingId

        fun savePublicIp(ip: String) { publicIp = ip }
        fun getIp(): String = publicIp

        fun setAdOpened(v: Boolean) { adOpened = v }

        fun setVpnRestartPending(v: Boolean) { vpnRestartPending = v }
        fun isVpnRestartPending(): Boolean = vpnRestartPending

        fun setTestPending(v: Boolean) { testPending = v }
        fun isTestPending(): Boolean = testPending

        fun setWelcomeNeeded(v: Boolean) { welcomeNeeded = v }
        fun isWelcomeNeeded(): Boolean = welcomeNeeded

        /**
         * Does nothing when no VPN is connected, so the disconnect count only rises when a connection
         * was actually stopped.
         */
        fun stopVpnIfRunning() {
            if (VpnManager.connected) {
                VpnManager.stopVpn()
                RemoteStore.incrementDisconnectCount()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before Core.init and AppStartup.init, which both receive it.
        instance = this
        registerLifecycleCallbacks()
        Core.init(
            instance, R.mipmap.ic_notify,
            TurboReceiver::class
        )
        AppStartup.init(instance)
        // Everything above also runs in secondary processes; the block below runs only when the
        // process name equals the package name.
        if (isMainProcess()) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // This is a blocking call, so it runs on the IO dispatcher; any failure is
                    // caught and ignored so startup goes on without a saved GAID.
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(instance)
                    RemoteStore.saveGaid(adInfo.id.toString())
                } catch (e: Throwable) {
                }
            }
            MobileAds.initialize(instance)
            Tools.fetchInstallReferrer(instance)
            Tools.initRemote(instance)


            TurboDataTool.scheduleUpload()
            val config = AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
            config.setLogLevel(LogLevel.SUPRESS)

            Adjust.addSessionCallbackParameter("customer_user_id", RemoteStore.appId);
            // Adjust takes this delay in seconds, so the first session is held back 5.5 seconds.
            config.setDelayStart(5.5)

            Adjust.onCreate(config)
        }
    }

    /**
     * Number of activities currently started; 0 means no activity of the app is visible.
     */
    private var startedActivityCount = 0

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A single Runnable instance lets removeCallbacks cancel exactly the queued disconnect.
     */
    private val vpnStopTask = Runnable { stopVpnIfRunning() }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                // Если таймер ожидания закрытия в фоне запущен, убираем его
                mainHandler.removeCallbacks(vpnStopTask)
                // Going from 0 to 1 marks a return to the foreground; when A opens B, B starts
                // (count 2) before A stops (count 1), so the count never reaches 0 in between.
                startedActivityCount++
                if (startedActivityCount == 1) {
                    // App перешло на передний план
                    if (isVpnRestartPending() || isWelcomeNeeded()) {
                        // If the activity being started is already WelcomePage, no extra launch is
                        // made, but both flags are still cleared; testPending is left as it is.
                        if (activity.javaClass != WelcomePage::class.java) {
                            with(Tools) { activity.launchActivity(WelcomePage::class.java, false) }
                        }
                        setVpnRestartPending(false)
                        setWelcomeNeeded(false)
                    }
                }
            }

            // Forwarding resume and pause for every activity lets Adjust track session time.
            override fun onActivityResumed(activity: Activity) { Adjust.onResume() }
            override fun onActivityPaused(activity: Activity) { Adjust.onPause() }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--;
                if (startedActivityCount <= 0) {
                    // Once a restart is pending, later trips to the background leave the flags and
                    // timer unchanged until the next foreground clears them.
                    if (!isVpnRestartPending()) {
                        // Перезапуск не нужен только при уходе в фон с экрана рекламы без активного VPN-процесса
                        var restartPending = true
                        when (VpnManager.processState) {
                            // A connection in progress is stopped, and both the test and restart
                            // flags end up set.
                            VpnManager.ProcessState.Connect, VpnManager.ProcessState.ConnectByTest -> {
                                VpnManager.stopVpn()
                                setTestPending(true)
                            }

                            VpnManager.ProcessState.Test -> {
                                setTestPending(true)
                            }

                            else -> {
                                // With no VPN process active, leaving from an ad screen is the
                                // only case where no restart is marked.
                                restartPending = activity.javaClass != AdActivity::class.java
                            }
                        }

                        setVpnRestartPending(restartPending)
                        // Queued after the flags are set; it only takes effect if the VPN is still
                        // connected.
                        scheduleVpnStop()
                    }
                }


            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Stops the VPN directly, so unlike stopVpnIfRunning it does not raise the
                // disconnect count.
                if (activity.javaClass == MainActivity::class.java) {
                    VpnManager.stopVpn()
                }
            }
        })
    }

    private fun isMainProcess(): Boolean {
        val pid = android.os.Process.myPid()
        val mActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var processName = ""
        // If no entry matches this pid, processName stays empty and the method returns false.
        for (procInfo in mActivityManager.runningAppProcesses) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName
            }
        }
        return packageName == processName
    }

    private fun scheduleVpnStop() {
        // отменяем предыдущий запуск, если был
        RemoteStore.getDisconnectDelayMillis()?.let { delay ->
            if (VpnManager.connected)  {
                // A null delay from RemoteStore or a disconnected VPN schedules nothing; otherwise
                // any earlier queued stop is replaced, so only one runs.
                mainHandler.removeCallbacks(vpnStopTask)
                // планируем новое отключение через delay
                mainHandler.postDelayed(vpnStopTask, delay)
            }
        }
    }

}
