/*
 * Fills a wind tile with a direction and speed label, a speed with unit and an arrow, and titles
 * it with the day it covers. The init block sets the arrow image and any title and speed texts
 * from WindDataView attributes, then recycles them. setData later overwrites those texts from the
 * snapshot's windSpeed and windDirection children and sets the title from a day offset.
 */
package nl.talnotec.privateapp.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import java.util.Calendar
import nl.talnotec.privateapp.R
import nl.talnotec.privateapp.core.UnitUtility

/*
    Shows wind direction and speed for a given day from a firebase snapshot.
  */
class WindDataView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
     * is never read.
     */
    private val daysOfWeek = arrayOf("", "zondag", "maandag", "dinsdag", "woensdag", "donderdag", "vrijdag", "zaterdag")

    val viewHolder: ViewHolder

    init {
        // inflate ViewHolder and set on view
        val infView = LayoutInflater.from(context)
            .inflate(R.layout.layout_winddataview, this, true)
        viewHolder = ViewHolder(infView)

        val customStyles = context.theme.obtainStyledAttributes(
            attrs, R.styleable.WindDataView, 0, 0
        )

        viewHolder.windDirectionIcon.setImageResource(R.drawable.icon_winddirection)

        customStyles.getString(R.styleable.WindDataView_windTitle)
            ?.let { title ->
                if (title.isNotEmpty()) viewHolder.title.text = title
            }
        customStyles.getString(R.styleable.WindDataView_windPrimary)
            ?.let { value ->
                if (value.isNotEmpty()) viewHolder.primaryWindSpeed.text = value
            }
        customStyles.getString(R.styleable.WindDataView_windSecondary)
            ?.let { value ->
                if (value.isNotEmpty()) viewHolder.secondaryWindSpeed.text = value
            }
        customStyles.recycle()
    }

    fun setData(forDay: Int, data: DataSnapshot) {
        // A missing snapshot returns before the title is set, so the view keeps whatever it showed
        // before.
        if (!data.exists()) return // check data exists

        val windSpeed = data.child("windSpeed").getValue(Float::class.java)
        val windDirection = data.child("windDirection").getValue(Float::class.java)

        // Both children must be readable as Float. If either is null, the speed texts and arrow
        // keep their old values, but the title is still updated.
        if (windDirection != null && windSpeed != null) {
            // set wind data text views
            viewHolder.primaryWindSpeed.text = "${UnitUtility.degToCompass(windDirection)} ${UnitUtility.getBeaufortScale(windSpeed)}"
            viewHolder.secondaryWindSpeed.text = UnitUtility.getValueWithUnit(windSpeed, 1, "m/s")

            // The arrow is offset by half a turn: a direction of 270 gives a rotation of 90, and
            // 90 gives -90.
            viewHolder.windDirectionIcon.rotation = windDirection - 180
        }


        // set title
        with(viewHolder.title) {
            if (forDay == 0) {
                text = "vandaag"
            } else {
                val c = Calendar.getInstance()
                // forDay counts days from today, so on a Friday an offset of 2 lands on Sunday
                // (DAY_OF_WEEK 1), which gives "zondag".
                c.add(Calendar.DAY_OF_MONTH, forDay)

                // set title
                text = daysOfWeek[c.get(Calendar.DAY_OF_WEEK)]
            }
        }

    }

    class ViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.title)
        val primaryWindSpeed: TextView = view.findViewById(R.id.primaryWindSpeed)
        val secondaryWindSpeed: TextView = view.findViewById(R.id.secondaryWindSpeed)
        val windDirectionIcon: ImageView = view.findViewById(R.id.icon)
    }
}
