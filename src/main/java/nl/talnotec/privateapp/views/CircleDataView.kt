/*
 * Builds a circular data tile from XML attributes: a name, a value, an icon or icon text, optional
 * stripe and compass overlays, and an optional help dialog opened on click. The init block reads
 * the CircleDataView styled attributes once to configure the inflated ViewHolder views. At run
 * time the setValue overloads update the value text, and one of them also rotates the icon.
 */
package nl.talnotec.privateapp.views

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import nl.talnotec.privateapp.R
import nl.talnotec.privateapp.core.AlertDialogContentBuilder

class CircleDataView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    val viewHolder: ViewHolder

    init {
        // inflate ViewHolder and set on view
        val infView = LayoutInflater.from(context)
            .inflate(R.layout.layout_circledataview, this, true)
        viewHolder = ViewHolder(infView)

        val customStyles = context.theme.obtainStyledAttributes(
            attrs, R.styleable.CircleDataView, 0, 0
        )

        // These overlays are only ever switched on here. When an attribute is false or absent, the
        // layout's own visibility stays.
        if (customStyles.getBoolean(R.styleable.CircleDataView_circleStripes7, false)) {
            viewHolder.stripes7.visibility = View.VISIBLE
        }
        if (customStyles.getBoolean(R.styleable.CircleDataView_circleStripes4, false)) {
            viewHolder.stripes4.visibility = View.VISIBLE
        }
        if (customStyles.getBoolean(R.styleable.CircleDataView_circleUseCompass, false)) {
            viewHolder.compass.visibility = View.VISIBLE
        }

        // getResourceId returns the default 0 when the attribute is missing, which is why 0 is
        // filtered out before setImageResource.
        customStyles.getResourceId(R.styleable.CircleDataView_circleIcon, 0)
            .takeIf { it != 0 } // only set res if valid res id
            ?.let { id ->
                viewHolder.icon.setImageResource(id)
            }

        customStyles.getString(R.styleable.CircleDataView_circleName)?.let { name ->
            if (name.isNotEmpty()) viewHolder.name.text = name
        }

        customStyles.getString(R.styleable.CircleDataView_circleValue)?.let { value ->
            if (value.isNotEmpty()) viewHolder.value.text = value
        }

        // A non-empty value takes the icon's place.
        customStyles.getString(R.styleable.CircleDataView_circleIconText)?.let { iconText ->
            if (iconText.isNotEmpty())  {
                viewHolder.icon.visibility = View.GONE
                viewHolder.iconText.text = iconText
            }
        }

        // Falls back to two lines when the attribute is absent.
        customStyles.getInteger(R.styleable.CircleDataView_circleLines, 2).let { lineCount ->
            viewHolder.value.maxLines = lineCount
        }

        customStyles.getString(R.styleable.CircleDataView_circleHelpPage)?.let { helpPage ->
            if (helpPage.isNotEmpty()) {
                // Each click builds a new AlertDialogContentBuilder with the help page and the
                // name, then calls withDefaultAnalytics on it.
                setOnClickListener {
                    // The name is read again at click time, so with a help page customStyles stays
                    // unrecycled for the view's life. A missing name gives an empty title.
                    AlertDialogContentBuilder(context, helpPage, customStyles.getString(R.styleable.CircleDataView_circleName) ?: "")
                        .withDefaultAnalytics()
                }
            }
        }
        // The help page is read a second time to decide on recycling, so the attributes are
        // released only when no click listener still holds them.
        if (customStyles.getString(R.styleable.CircleDataView_circleHelpPage).isNullOrEmpty()) customStyles.recycle()

        // Applied last, so it replaces any typeface the layout gives the name view.
        ResourcesCompat.getFont(context, R.font.lato_bold).let { viewHolder.name.typeface = it }
    }

    fun setValue(value: Spanned) {
        viewHolder.value.text = value
    }

    fun setValue(value: String) {
        viewHolder.value.text = value
    }

    /**
     * The rotation is in degrees; for example, 90 turns the icon a quarter turn clockwise. It
     * still applies when iconText has hidden the icon.
     */
    fun setValue(value: String, iconRotation: Int) {
        viewHolder.value.text = value
        viewHolder.icon.rotation = iconRotation.toFloat()
    }

    class ViewHolder(view: View) {
        val name: TextView = view.findViewById(R.id.name)
        val value: TextView = view.findViewById(R.id.value)

        val icon: ImageView = view.findViewById(R.id.icon)
        val iconText: TextView = view.findViewById(R.id.iconText)

        val stripes4: ImageView = view.findViewById(R.id.stripes4)
        val stripes7: ImageView = view.findViewById(R.id.stripes7)
        val compass: ImageView = view.findViewById(R.id.compass)
    }
}
