package nl.talnotec.privateapp.core

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.Transformation
import kotlin.math.roundToLong

/**
 * Same as RotateAnimation but this one can have its speed changed on the fly without its rotation angle jumping.
 * It also repeats forever.
 *
 */
class FlexibleRotateAnimation(
    fromDegrees: Float = 0f,
    toDegrees: Float = 360f,
    pivotXType: Int = Animation.RELATIVE_TO_SELF,
    pivotXValue: Float = 0.5f,
    pivotYType: Int = Animation.RELATIVE_TO_SELF,
    pivotYValue: Float = 0.5f
) : RotateAnimation(
    fromDegrees,
    toDegrees,
    pivotXType,
    pivotXValue,
    pivotYType,
    pivotYValue
), Animation.AnimationListener {

    /**
     * Receives the callbacks, because this class registers itself as the listener it inherits.
     */
    private var customListener: AnimationListener? = null
    /**
     * A pending duration that is applied on the next frame, not at once.
     */
    private var newDuration: Long? = null

    private var _baseSpeed = 1f
    var baseSpeed: Float
        get() = _baseSpeed
        set(value) {
            _baseSpeed = value
            // Setting speed equal to the base speed makes the pending duration equal to
            // baseDuration.
            speed = value
        }

    private var _baseDuration = 1000L
    var baseDuration: Long
        get() = _baseDuration
        set(value) {
            _baseDuration = value
            // Applied immediately, so the angle may jump; use speed for smooth changes.
            duration = value
        }

    var speed = 1f
        set(value) {
            field = value
            // For example, baseDuration 1000 at baseSpeed 1 and speed 2 gives 500 ms per turn.
            newDuration = (baseDuration * baseSpeed / value).toLong()
        }

    init {
        // Keeps this class as the listener, so onAnimationRepeat can reset the offset.
        super.setAnimationListener(this)
        repeatCount = Animation.INFINITE
        repeatMode = Animation.RESTART

        interpolator = LinearInterpolator()
    }

    override fun getTransformation(currentTime: Long, outTransformation: Transformation): Boolean {
        newDuration?.let { pendingDuration ->
            newDuration = null

            val multiplier = pendingDuration.toFloat() / duration
            // Keeps the progress fraction unchanged: (e-o)/d = (e-o')/D gives o' = o*m - e*(m-1).
            // With d=1000, D=2000, o=0 and e=300, o' is -300, so the fraction stays 0.3; speeding
            // up gives a positive o' (D=500: 150).
            val newOffset = (startOffset * multiplier) - ((currentTime - startTime) * (multiplier - 1f))
            duration = pendingDuration
            startOffset = newOffset.roundToLong()
        }
        return super.getTransformation(currentTime, outTransformation)
    }

    override fun onAnimationRepeat(animation: Animation) {
        // The shift only belongs to the cycle in which speed changed; without this, later cycles
        // would start shifted.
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
        // Chains the caller's listener instead of replacing this one.
        customListener = listener
    }

}
