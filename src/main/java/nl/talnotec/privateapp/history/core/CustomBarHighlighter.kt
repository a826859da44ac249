/*
 * Makes bar-chart touch highlighting depend only on the horizontal touch position, so a tap
 * anywhere in a bar's column selects that bar.
 */
package nl.talnotec.privateapp.history.core

import com.github.mikephil.charting.highlight.BarHighlighter
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.utils.MPPointD

/**
 * Custom Bar Highlighter that ignores the vertical touch position
 */
class CustomBarHighlighter(chart: BarDataProvider) : BarHighlighter(chart) {

    override fun getValsForTouch(x: Float, y: Float): MPPointD {
        // Passing 0 for y means the lookup resolves by x alone.
        return super.getValsForTouch(x, 0f)
    }

}
