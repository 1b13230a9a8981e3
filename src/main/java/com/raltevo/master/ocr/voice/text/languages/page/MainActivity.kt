/*
 * Runs the main VPN screen, where one button toggles the tunnel and another starts a speed test;
 * each path first stores a VpnManager.processState, then either asks for VPN permission or shows
 * an ad before opening the next page. Permission results come back through vpnPermissionLauncher
 * into setVpnState, which starts the spinning background and passes the selected host's profile to
 * VpnManager. The VpnListener attached in initViews then picks the ad and page that follow a
 * connect or a stop. suppressResume links the permission round trip to onResume and onResumed so
 * the UI is not refreshed over the running animation, and onResumed replays any pending
 * processState.
 */
package com.raltevo.master.ocr.voice.text.languages.page

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.raltevo.master.ocr.voice.text.languages.AdManager
import com.raltevo.master.ocr.voice.text.languages.AnimationHelper
import com.raltevo.master.ocr.voice.text.languages.R
import com.raltevo.master.ocr.voice.text.languages.RemoteStore
import com.raltevo.master.ocr.voice.text.languages.TimeTool
import com.raltevo.master.ocr.voice.text.languages.Tools
import com.raltevo.master.ocr.voice.text.languages.Tools.setThrottledClickListener
import com.raltevo.master.ocr.voice.text.languages.VpnManager
import com.raltevo.master.ocr.voice.text.languages.databinding.ActivityMainBinding
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboActivity
import com.raltevo.master.ocr.voice.text.languages.nBase.TurboApp

class MainActivity : TurboActivity<ActivityMainBinding>() {

    /**
     * Branches on VpnManager.connected, not on processState, so a replay from onResumed with a
     * stale Connect state still disconnects when the tunnel is up. Disconnecting either hands off
     * to ConnectPage behind an ad or spins the button locally and lets disconnectTimer stop the
     * VPN.
     */
    fun toggleVpn() {
        hideGroup()
        if (VpnManager.connected) {
            VpnManager.processState = VpnManager.ProcessState.Disconnect
            if (RemoteStore.isNewConnectEnabled()) {
                ConnectPage.preloadAds()
                AdManager.pageEnterLoader.showAd(mContext) {
                    with(Tools) { this@MainActivity.launchActivity(ConnectPage::class.java, false) }
                }
            } else {
                showAnimatedBg(R.mipmap.ic_v_bg_on_anim)
                disconnectTimer.start(lifecycle)
                AdManager.naResultLoader.nativeLoader
                AdManager.pageDisconnectLoader.pageLoader
            }
            AdManager.pageOutLoader.pageLoader
        } else {
            VpnManager.processState = VpnManager.ProcessState.Connect
            requestVpnPermission()
        }
    }

    /**
     * Spins the power button background once from 0 to 360 degrees over 1500 ms.
     */
    private val rotateAnim: ValueAnimator by lazy {
        AnimationHelper.createFloatAnimator(
            binding.btnVBg,
            "rotation",
            1500L,
            values = floatArrayOf(0f, 360f)
        )
    }

    /**
     * When already connected it goes straight to ProcessPage. Otherwise it records ConnectByTest
     * and connects first.
     */
    fun startTest() {
        hideGroup()
        if (VpnManager.connected) {
            VpnManager.processState = VpnManager.ProcessState.Test
            ProcessPage.preloadAds()
            AdManager.pageEnterLoader.showAd(mContext) {
                with(Tools) { this@MainActivity.launchActivity(ProcessPage::class.java, false) }
            }
        } else {
            VpnManager.processState = VpnManager.ProcessState.ConnectByTest
            requestVpnPermission()
        }
    }

    /**
     * The VPN is stopped only when the callback reports arrive as true. endCheck reports whether
     * the disconnect page ad has finished loading.
     */
    private val disconnectTimer by lazy {
        TimeTool(5, 20, endCheck = {
            AdManager.pageDisconnectLoader.isNotLoading
        }) { _, arrive ->
            if (arrive) {
                VpnManager.stopVpn()
            }
        }
    }

    private val guideAnim by lazy { AnimationHelper.playPulse(binding.btnTouch) }

    /**
     * Stops the spin and re-enables the buttons, so it also ends any connect or disconnect
     * animation. A null selected host leaves the list button with empty text.
     */
    fun refreshUi() {
        stopRotateAnim()
        setButtonsEnabled(true)
        binding.btnList.text = VpnManager.selectedHost?.name ?: ""
        if (VpnManager.connected) {
            binding.btnVBg.setImageResource(R.mipmap.ic_v_bg_on)
            binding.root.setBackgroundResource(R.mipmap.ic_base_bg2)
        } else {
            binding.btnVBg.setImageResource(R.mipmap.ic_v_bg_off)
            binding.root.setBackgroundResource(R.mipmap.ic_base_bg1)
        }
    }

    fun hideGroup() {
        binding.group.visibility = View.GONE
    }

    /**
     * On arrival it clears the restart-pending flag before showing the ad. If the VPN restarts
     * while the ad is up, the flag is set again and ResultPage is skipped.
     */
    private val connectTimer by lazy {
        TimeTool(5, 20, endCheck = {
            AdManager.pageConnectLoader.isNotLoading
        }) { _, arrive ->
            if (arrive) {
                // 当前页面显示广告
                TurboApp.setVpnRestartPending(false)
                AdManager.pageConnectLoader.showAd(mContext) {
                    // 广告消失之后，如果没有发生VPN重连接就跳转到结果页
                    if (!TurboApp.isVpnRestartPending()) {
                        with(Tools) { launchActivity(ResultPage::class.java, false) }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears the flag so that a pause not caused by the permission dialog cannot make a later
        // onResume skip its refresh.
        suppressResume = false
    }

    private fun stopRotateAnim() {
        // cancel stops the spin where it is, and end then sets the view to the final value, 360
        // degrees, which looks the same as the starting angle.
        rotateAnim.cancel()
        rotateAnim.end()
    }

    private fun requestVpnPermission() {
        hideGroup()
        // VpnService.prepare returns null when this app already holds VPN consent. In that case
        // the system dialog is skipped, and since no activity round trip happens,
        // skipLifecycleResume is false.
        val intent: Intent? = VpnService.prepare(mContext)
        if (intent == null) {
            setVpnState(true, false)
        } else {
            vpnPermissionLauncher.launch(intent)
        }
    }

    /**
     * skipLifecycleResume is true only when called from the permission result, so the onResume
     * that follows the dialog does not overwrite the animation started here.
     */
    private fun setVpnState(newConnectState: Boolean, skipLifecycleResume: Boolean) {
        suppressResume = skipLifecycleResume
        if (newConnectState) {
            showAnimatedBg(R.mipmap.ic_v_bg_off_anim)
            // 获取当前选中的配置
            val selectedHost = VpnManager.selectedHost
            if (selectedHost != null) {
                VpnManager.connectProfile(selectedHost.getProfile())
                // Returns with the buttons still disabled and the background spinning. The
                // VpnListener's later onConnected drives what happens next.
                return
            }
        } else {
            VpnManager.processState = VpnManager.ProcessState.Nothing
            showSnackbar("Please granted the permission!")
        }
        // Reached when no host is selected or permission was refused. It stops the animation and
        // re-enables the buttons.
        refreshUi()
    }

    // 定义启动 Launcher
    private var vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Any result code other than RESULT_OK, including the user backing out, counts as
                // a refusal.
                setVpnState(true, true)
            } else {
                setVpnState(false, true)
            }
        }

    override fun onResume() {
        super.onResume()
        // WelcomePage.started is cleared only when the referral overlay is actually shown. The
        // overlay therefore appears once, the first time the conditions match after a welcome
        // start.
        if (WelcomePage.started) {
            if (RemoteStore.isReferralActive() && !VpnManager.connected) {
                binding.btnClose.setThrottledClickListener { hideGroup() }
                // An empty listener makes the overlay layer consume taps so they do not reach the
                // buttons beneath it.
                binding.layer.setThrottledClickListener { }
                binding.group.visibility = View.VISIBLE
                WelcomePage.started = false
            }
        }
        // 先初始化 UI
        if (RemoteStore.isReferralActive()) {
            binding.btnSpeed.visibility = View.VISIBLE
        } else {
            binding.btnSpeed.visibility = View.GONE
        }
        if (suppressResume) {
            return
        }
        // Skipped during the permission round trip, and refreshUi is skipped along with it.
        Tools.refreshRemoteConfig()
        // 更新 UI 状态
        refreshUi()
    }

    // 为 true 时跳过下一次 onResume 的 UI 刷新
    private var suppressResume: Boolean = false

    /**
     * Clears suppressResume after the permission round trip. In every other case it resumes the
     * flow recorded in processState, or, when nothing is pending, shows the home native ad in
     * layoutAd.
     */
    override fun onResumed() {
        // 通过权限是自己主动跳转的页面，在这里自己处理 UI
        if (suppressResume) {
            suppressResume = false
            return
        }
        when (VpnManager.processState) {
            VpnManager.ProcessState.Connect -> {
                toggleVpn()
            }

            VpnManager.ProcessState.Disconnect -> {
                toggleVpn()
            }

            VpnManager.ProcessState.ConnectByTest -> {
                startTest()
            }

            VpnManager.ProcessState.Test -> {
                startTest()
            }

            else -> {
                AdManager.naElseLoader.nativeLoader
                AdManager.naHomeLoader.nativeLoader.showAd(binding.layoutAd, this, false)
                AdManager.pageEnterLoader.pageLoader
                AdManager.pageElseLoader.pageLoader
            }
        }
    }

    override fun registerCallbacks() {
        super.registerCallbacks()
        // The observer is bound to this activity's lifecycle, so duration text updates stop while
        // the screen is not started.
        VpnManager.duration.observe(this) {
            binding.tvDuration.text = it
        }
        binding.btnSetting.setThrottledClickListener {
            with(Tools) { launchActivity(SettingPage::class.java, false) }
        }
        binding.btnList.setThrottledClickListener {
            AdManager.naHostLoader.nativeLoader
            AdManager.pageOutLoader.pageLoader
            AdManager.pageEnterLoader.showAd(mContext) {
                with(Tools) { launchActivity(HostsPage::class.java, false) }
            }
        }
        binding.btnVBg.setThrottledClickListener {
            toggleVpn()
        }
        binding.btnSpeed.setThrottledClickListener {
            startTest()
        }
    }

    override fun initViews() {
        super.initViews()
        guideAnim.start()
        // onConnected mirrors the disconnect branch of toggleVpn: it goes either to ConnectPage
        // behind an ad or to connectTimer, which shows the connect ad on this screen.
        VpnManager.attachListener(object : VpnManager.VpnListener {
            override fun onConnected() {
                if (RemoteStore.isNewConnectEnabled()) {
                    ConnectPage.preloadAds()
                    AdManager.pageEnterLoader.showAd(mContext) {
                        with(Tools) { this@MainActivity.launchActivity(ConnectPage::class.java, false) }
                    }
                } else {
                    connectTimer.start(lifecycle)
                    AdManager.pageConnectLoader.pageLoader
                    AdManager.naResultLoader.nativeLoader
                }
                AdManager.pageOutLoader.pageLoader
            }

            override fun onStopped() {
                // The disconnect ad and ResultPage are shown only while this screen is resumed. A
                // stop seen in the background leaves the UI for refreshUi on the next resume.
                if (this@MainActivity.isResumed) {
                    TurboApp.setVpnRestartPending(false)
                    AdManager.pageDisconnectLoader.showAd(mContext) {
                        // 广告消失之后，如果没有发生VPN重连接就跳转到结果页
                        if (!TurboApp.isVpnRestartPending()) {
                            with(Tools) { this@MainActivity.launchActivity(ResultPage::class.java, false) }
                        }
                    }
                }
            }
        })
    }

    override fun finishActivity() {
        // Sends the user to the launcher's home screen instead of finishing, so this activity and
        // the task stay alive.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    /**
     * Swaps in an animated image, starts the spin, and locks the buttons until refreshUi runs.
     */
    private fun showAnimatedBg(res: Int) {
        binding.btnVBg.setImageResource(res)
        rotateAnim.start()
        setButtonsEnabled(false)
    }

    /**
     * Covers the four buttons that can start a new flow or leave the screen.
     */
    private fun setButtonsEnabled(enable: Boolean) {
        binding.btnVBg.isEnabled = enable
        binding.btnSetting.isEnabled = enable
        binding.btnSpeed.isEnabled = enable
        binding.btnList.isEnabled = enable
    }

}
