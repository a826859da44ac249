/*
 * Draws a map layout with six numbered status circles over it and scales their positions to the
 * view's measured width. The init block inflates the layout, builds one circle per LOCATIONS entry
 * and keeps the circles in the ViewHolder list in that order. onMeasure repositions them on every
 * measure pass, and setTurbineStatuses gives each circle the status string at its own index.
 */
package nl.talnotec.privateapp.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import nl.talnotec.privateapp.R

class StatusViewer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    val viewHolder: ViewHolder

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_statusviewer, this, true)
        viewHolder = ViewHolder(view)

        // add status circles
        LOCATIONS.forEachIndexed { index, loc ->
            StatusCircle(context, loc[0], loc[1], "${index + 1}").let { circle ->
                circle.layoutParams = FrameLayout.LayoutParams(500, 65)
                viewHolder.root.addView(circle)
                viewHolder.statusCircles.add(circle)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // set margins of status circles based on map image (500 x *) dimensions
        val factor = MeasureSpec.getSize(widthMeasureSpec) / 500f

        viewHolder.statusCircles.forEach { circle ->
            (circle.layoutParams as FrameLayout.LayoutParams).apply {
                this.leftMargin = (circle.posX * factor).toInt()
                this.topMargin = (circle.posY * factor).toInt() - 30
            }
        }
    }

    /**
     * statuses needs at least one entry per circle (six here) or indexing throws; any extra
     * entries are ignored.
     */
    fun setTurbineStatuses(statuses: List<String>) {
        viewHolder.statusCircles.forEachIndexed { index, item ->
            item.setStatus(statuses[index])
        }
    }

    class ViewHolder(view: View) {
        val root: FrameLayout = view.findViewById(R.id.root)
        val map: ImageView = view.findViewById(R.id.map)
        val statusCircles: ArrayList<StatusCircle> = arrayListOf()
    }

    companion object {
        val LOCATIONS = arrayListOf(
            arrayOf(201, 82).toIntArray(),
            arrayOf(193, 125).toIntArray(),
            arrayOf(186, 168).toIntArray(),
            arrayOf(178, 210).toIntArray(),
            arrayOf(170, 253).toIntArray(),
            arrayOf(163, 296).toIntArray()
        )
    }
}
