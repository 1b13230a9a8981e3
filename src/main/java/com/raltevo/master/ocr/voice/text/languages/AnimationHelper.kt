package com.raltevo.master.ocr.voice.text.languages

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object AnimationHelper {

    /**
     * Scales from 1.0 to 1.2 and back, forever, because repeatCount defaults to INFINITE. The
     * returned set is not started here.
     */
    fun playPulse(view: View, duration: Long = 1000): AnimatorSet =
        playTogether(
            anim1 = createFloatAnimator(view, "scaleX", duration, repeatMode = ValueAnimator.REVERSE, values = *floatArrayOf(1.0f, 1.2f)),
            anim2 = createFloatAnimator(view, "scaleY", duration, repeatMode = ValueAnimator.REVERSE, values = *floatArrayOf(1.0f, 1.2f)),
            duration = duration
        )

    fun playTogether(
        anim1: ValueAnimator,
        anim2: ValueAnimator,
        duration: Long = 1000
    ) = AnimatorSet().apply {
        // An AnimatorSet's duration replaces each child's own duration.
        this.duration = duration
        play(anim1).with(anim2)
    }

    fun createFloatAnimator(
        view: View,
        propertyName: String,
        duration: Long = 1000,
        repeatCount: Int = ValueAnimator.INFINITE,
        repeatMode: Int = ValueAnimator.RESTART,
        vararg values: Float
    ): ValueAnimator = ObjectAnimator.ofFloat(view, propertyName, *values).apply {
        this.duration = duration
        this.repeatCount = repeatCount
        this.repeatMode = repeatMode
        // A linear interpolator keeps the rate of change constant, with no easing at either end.
        interpolator = LinearInterpolator()
    }
}
