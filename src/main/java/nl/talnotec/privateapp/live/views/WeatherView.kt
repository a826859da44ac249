/*
 * Shows a rounded temperature and a weather icon chosen from a two-character code. setWeather
 * fills the text view and, when the code maps to a drawable, also sets the image view of the
 * inflated layout.
 */
package nl.talnotec.privateapp.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import nl.talnotec.privateapp.R

class WeatherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    val viewHolder: ViewHolder

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_weather, this, true)
        viewHolder = ViewHolder(view)
    }

    fun setWeather(temperature: Float, icon: String? = "") {
        // Math.round on a Float gives an Int, so 21.6 shows as "22  ℃".
        viewHolder.textView.text = "${Math.round(temperature)}  ℃"

        val iconMap = mapOf(
            "01" to R.drawable.ic_weather1,
            "02" to R.drawable.ic_weather2,
            "03" to R.drawable.ic_weather3,
            "04" to R.drawable.ic_weather3,
            "09" to R.drawable.ic_weather9,
            "10" to R.drawable.ic_weather10,
            "11" to R.drawable.ic_weather11,
            "13" to R.drawable.ic_weather13,
            "50" to R.drawable.ic_weather50
        )

        // strip the day/night suffix before looking up the icon
        icon?.let { source ->
            iconMap[source.replace("[dn]".toRegex(), "")]?.let {
                // Every 'd' and 'n' is removed, so "10n" looks up "10". "03" and "04" share one
                // drawable, and a null or unmapped code leaves the previous image in place.
                viewHolder.imageView.setImageResource(it)
            }
        }
    }

    class ViewHolder(view: View) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val textView: TextView = view.findViewById(R.id.textView)
    }
}
