/*
 * Inflates the view_simple_turbine layout into this LinearLayout and keeps its turbineBlades image
 * in a ViewHolder, so LiveHeader can start and adjust the rotor animation on it.
 */
package nl.talnotec.privateapp.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import nl.talnotec.privateapp.R

class SimpleTurbineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    val viewHolder: ViewHolder

    init {
        // With attachToRoot true, the inflated views become children of this view, and the call
        // returns this view itself.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_simple_turbine, this, true)
        viewHolder = ViewHolder(rootView)
    }

    class ViewHolder(view: View) {

        val blades: ImageView = view.findViewById(R.id.turbineBlades)

    }

}
