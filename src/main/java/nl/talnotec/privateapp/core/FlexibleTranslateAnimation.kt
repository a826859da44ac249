/*
 * Runs a TranslateAnimation that repeats forever at a steady rate and lets callers change its
 * speed while it runs. Setting speed only records a pending duration. The next getTransformation
 * applies it and shifts startOffset so the current progress fraction is kept and the view does not
 * jump. The animation listens to itself so it can clear that offset on each repeat, and it
 * forwards every event to the caller's listener.
 */
package nl.talnotec.privateapp.core

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import kotlin.math.roundToLong

/**
 * Same as TranslateAnimation but this one can have its speed changed on the fly without its translation offset jumping.
 * It also repeats forever.
 *
 */
class FlexibleTranslateAnimation(
    fromXType: Int = Animation.ABSOLUTE,
    fromXValue: Float = 0.0f,
    toXType: Int = Animation.ABSOLUTE,
    toXValue: Float = 0.0f,
    fromYType: Int = Animation.ABSOLUTE,
    fromYValue: Float = 0.0f,
    toYType: Int = Animation.ABSOLUTE,
    toYValue: Float = 0.0f
) : TranslateAnimation(
    fromXType,
    fromXValue,
    toXType,
    toXValue,
    fromYType,
    fromYValue,
    toYType,
    toYValue
), Animation.AnimationListener {

    private var customListener: AnimationListener? = null
    /**
     * Duration waiting to be applied on the next frame; null means no change is pending.
     */
    private var newDuration: Long? = null

    private var _baseSpeed = 1f
    var baseSpeed: Float
        get() = _baseSpeed
        set(value) {
            _baseSpeed = value
            speed = value
        }

    private var _baseDuration = 1000L
    var baseDuration: Long
        get() = _baseDuration
        set(value) {
            _baseDuration = value
            duration = value
        }

    var speed = 1f

        set(value) {
            field = value
            // Duration scales inversely with speed: a base of 1000 ms at base speed 1 with speed 2
            // gives 500 ms. A speed of 0 makes the float quotient infinite, which toLong() turns
            // into Long.MAX_VALUE.
            newDuration = (baseDuration * baseSpeed / value).toLong()
        }



    init {
        // Registers on the superclass directly, because the override below only stores the
        // caller's listener.
        super.setAnimationListener(this)
        repeatCount = Animation.INFINITE
        repeatMode = Animation.RESTART

        interpolator = LinearInterpolator()
    }

    override fun getTransformation(currentTime: Long, outTransformation: Transformation): Boolean {

        newDuration?.let { pendingDuration ->

            newDuration = null

            val multiplier = pendingDuration.toFloat() / duration
            // Solves for the new offset so that (elapsed - offset) / duration stays the same. For
            // example, with old 1000, new 500 and elapsed 400, the result is 200, and
            // (400 - 200) / 500 = 0.4 as before.
            val newOffset = (startOffset * multiplier) - ((currentTime - startTime) * (multiplier - 1f))

            duration = pendingDuration
            startOffset = newOffset.roundToLong()
        }
        return super.getTransformation(currentTime, outTransformation)
    }

    override fun onAnimationRepeat(animation: Animation) {
        // The shifted offset only lines up the cycle in which the speed changed, so each new cycle
        // starts without it.
        startOffset = 0L
        customListener?.onAnimationRepeat(animation)
    }

    override fun onAnimationEnd(animation: Animation) {
        customListener?.onAnimationEnd(animation)
    }

    override fun onAnimationStart(animation: Animation) {
        customListener?.onAnimationStart(animation)
    }

    override fun setAnimationListener(listener: AnimationListener?) {
        customListener = listener
    }


}
