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

        // These numeric indices must match the attribute positions in R.styleable.CircleDataView.
        // Adding or reordering attributes there shifts every index used in this init block.
        if (customStyles.getBoolean(8, false)) {
            viewHolder.stripes7.visibility = View.VISIBLE
        }
        if (customStyles.getBoolean(7, false)) {
            viewHolder.stripes4.visibility = View.VISIBLE
        }
        if (customStyles.getBoolean(9, false)) {
            viewHolder.compass.visibility = View.VISIBLE
        }

        // 0 is never a valid resource id, so it marks a missing attribute.
        customStyles.getResourceId(1, 0)
            .takeIf { it != 0 } // only set res if valid res id
            ?.let { id ->
                viewHolder.icon.setImageResource(id)
            }

        customStyles.getString(6)?.let { name ->
            if (name.isNotEmpty()) viewHolder.name.text = name
        }

        customStyles.getString(10)?.let { value ->
            if (value.isNotEmpty()) viewHolder.value.text = value
        }

        // A non-empty value takes the icon's place.
        customStyles.getString(3)?.let { iconText ->
            if (iconText.isNotEmpty())  {
                viewHolder.icon.visibility = View.GONE
                viewHolder.iconText.text = iconText
            }
        }

        // Defaults to 2 lines when the attribute is absent.
        customStyles.getInteger(5, 2).let { lineCount ->
            viewHolder.value.maxLines = lineCount
        }

        customStyles.getString(0)?.let { helpPage ->
            if (helpPage.isNotEmpty()) {
                setOnClickListener {
                    // Index 6 is read again at click time, so with a help page customStyles stays
                    // unrecycled for the view's life. A missing name gives an empty title.
                    AlertDialogContentBuilder(context, helpPage, customStyles.getString(6) ?: "")
                        .withDefaultAnalytics()
                }
            }
        }
        if (customStyles.getString(0).isNullOrEmpty()) customStyles.recycle()

        // Always applied, so it overrides any font set on name in the layout.
        ResourcesCompat.getFont(context, R.font.lato_bold).let { viewHolder.name.typeface = it }
    }

    fun setValue(value: Spanned) {
        viewHolder.value.text = value
    }

    fun setValue(value: String) {
        viewHolder.value.text = value
    }

    fun setValue(value: String, iconRotation: Int) {
        viewHolder.value.text = value
        // Only this overload changes rotation. The other overloads keep the last rotation set.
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
