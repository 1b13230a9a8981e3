/*
 * A generic base activity that inflates its view binding by reflection, draws edge to edge under a
 * transparent status bar, and requests portrait orientation. It also routes back presses through
 * finishActivity and calls onResumed only after a resume that lasts. onCreate sets orientation,
 * mContext, bars and callbacks, then runs initViews, and sets the content view last.
 */
package com.raltevo.master.ocr.voice.text.languages.nBase

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

import com.google.android.material.snackbar.Snackbar

import java.lang.reflect.ParameterizedType

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class TurboActivity<T : ViewBinding> : AppCompatActivity() {


    val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }


    /**
     * True from the start of the ON_RESUME coroutine until the next ON_PAUSE; it decides whether
     * the delayed onResumed call runs.
     */
    var resumed: Boolean = false
    private var resumeJob: Job? = null

    // Inflates the binding class given as the subclass's type argument via its static inflate(LayoutInflater)
    val binding: T by lazy {
        // The runtime class must extend TurboActivity directly, with the binding class as its type
        // argument, because genericSuperclass is read from that class.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments.first() as Class<T>
        type.getDeclaredMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is requested on every API level except O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mContext = this
        setLightStatusBar(true)
        registerCallbacks()
        // The binding is lazy, so if initViews reads it, inflation happens here, before
        // setContentView.
        initViews()
        setContentView(binding.root)
    }



    override fun onDestroy() {
        super.onDestroy()
    }

    open fun onResumed() {
    }

    open fun registerCallbacks() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishActivity()
            }
        })

        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    resumed = false
                } else if (event == Lifecycle.Event.ON_RESUME) {
                    // Runs onResumed only if no pause arrives within 200 ms. A pause and resume
                    // inside that window cancel the earlier wait, so onResumed runs once.
                    resumeJob?.cancel()
                    resumeJob = lifecycleScope.launch {

                        resumed = true
                        // Example: resume at 0 ms and pause at 150 ms sets resumed to false, so at
                        // 200 ms onResumed is skipped.
                        delay(200)

                        if (resumed) onResumed()

                    }
                }
            }
        })
    }

    open fun initViews() {

    }

    open fun finishActivity() {
        finish()
    }



    fun setLightStatusBar(isLight: Boolean) {

        window.statusBarColor = Color.TRANSPARENT

        WindowCompat.setDecorFitsSystemWindows(window, false)

        WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = isLight



        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, windowInsets ->

            val inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Any existing decorView padding is replaced: only the bottom system-bar inset is
            // kept, so content under the status bar must handle the top inset itself.
            v.setPadding(0, 0, 0, inset.bottom)

            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    fun showSnackbar(content: String) {
        Snackbar.make(binding.root, content, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Activity


}
