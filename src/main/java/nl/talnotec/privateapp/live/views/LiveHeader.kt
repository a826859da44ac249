/*
 * Shows a row of six turbine views, each with a numbered status circle, sized in proportion to the
 * header width and anchored to its bottom edge. init fills both lists in parallel, labelling index
 * i with 6-i, then adds them in reverse so that index 0, the largest turbine, is drawn on top.
 * restartAnimations gives each rotor a FlexibleRotateAnimation, the setRPM methods change the
 * speed of animations already running, and setError passes a status string to a circle. The
 * per-turbine methods map turbineNr to list index 5-turbineNr. onMeasure rewrites the children's
 * layout params on every pass before FrameLayout measures them.
 */
package nl.talnotec.privateapp.live.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import nl.talnotec.privateapp.core.FlexibleRotateAnimation

class LiveHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var turbines = mutableListOf<SimpleTurbineView>()
    var statusCircles = mutableListOf<StatusCircle>()

    /**
     * One minute, passed to each rotor animation as its baseDuration.
     */
    private val BASE_DURATION_ROTOR: Long = 1 * 60 * 1000
    private val BASE_SPEED = 1F


    init {


        addTurbines()

        restartAnimations()

    }

    private fun addTurbines(){

        // Index 0 gets label "6" and index 5 gets "1". The 0, 0 positions are never used for
        // placement, because onMeasure places each circle.
        for(i in 0 until 6){
            turbines.add(SimpleTurbineView(context))
            statusCircles.add(StatusCircle(context, 0, 0, "${(6-i)}"))
        }

        // reverse list for proper z layering
        for(i in 5 downTo 0){
            addView(turbines[i])
            addView(statusCircles[i])
        }

    }

    fun setRPM(rpm : Float){
        setRotorsRPM(rpm)
    }

    private fun setRotorsRPM(rpm : Float){

        turbines.forEach {
            // Rotors without an animation are skipped. The cast relies on restartAnimations having
            // set a FlexibleRotateAnimation.
            if(it.viewHolder.blades.animation != null) {
                (it.viewHolder.blades.animation as FlexibleRotateAnimation).speed = rpm
            }
        }

    }

    fun setRPM(turbineNr: Int, rpm : Float){
        // turbineNr runs 0 to 5. For example, turbineNr 5 maps to index 0, the front turbine
        // labelled "6", so the label always equals turbineNr + 1. Any other value throws
        // IndexOutOfBoundsException.
        if(turbines[5-turbineNr].viewHolder.blades.animation != null) {
            (turbines[5-turbineNr].viewHolder.blades.animation as FlexibleRotateAnimation).speed = rpm
        }
    }

    fun setError(turbineNr: Int, error : String?){
        statusCircles[5-turbineNr].setStatus(error)
    }

    fun restartAnimations(){
        turbines.forEach {
            val rotorView = it.viewHolder.blades

            val anim = FlexibleRotateAnimation()
            anim.baseDuration = BASE_DURATION_ROTOR
            anim.baseSpeed = BASE_SPEED
            // Gives a random offset between -20000 and 0 ms, so the rotors are out of phase. The
            // speed of 0.01 keeps them almost still until setRPM is called.
            anim.startOffset = (-BASE_DURATION_ROTOR * Math.random() / 3F).roundToLong()
            anim.speed = 0.01F

            rotorView.startAnimation(anim)
        }
    }

    /**
     * Layout
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // Positions and widths are given for a reference width of 375 and scaled by width/375. At
        // a width of 750, turbine 0 gets width 442, height round(442 × 1.4339622) = 634 and left
        // margin -60.
        val turbineLeftMarginsPx = floatArrayOf(-30f,62f,145f,208f,259f,309f)
        val turbineWidthPx = floatArrayOf(221f,163f,127f,99f,77f,60f)

        val sdDpi = 375F
        val widthDpi = 375F

        turbines.forEachIndexed { i, it ->

            val lp = it.layoutParams
            if (lp is FrameLayout.LayoutParams) {

                lp.width = (turbineWidthPx[i] / sdDpi * width).roundToInt()
                lp.height = (lp.width * 1.4339622f).roundToInt()
                lp.leftMargin = (turbineLeftMarginsPx[i] / widthDpi * width).roundToInt()
                // The top margin is the height minus the turbine height, so every turbine's bottom
                // rests on the header's bottom edge.
                lp.topMargin = height - lp.height

            }

        }

        statusCircles.forEachIndexed{ i, it ->

            val lp = it.layoutParams

            val childWidth = (turbineWidthPx[i] / sdDpi * width).roundToInt()

            if (lp is FrameLayout.LayoutParams) {

                // The circles stay 65 px whatever the width. Each is centred over its turbine: at
                // width 750, index 0 gets left -60 + 221 - 32 = 129, and its top is a fixed 170 px
                // above the bottom.
                lp.width = 65
                lp.height = 65
                lp.leftMargin = (turbineLeftMarginsPx[i] / widthDpi * width).roundToInt() + childWidth/2 - lp.width/2
                lp.topMargin = height - 170

            }

        }

        // The children are measured with the sizes set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
