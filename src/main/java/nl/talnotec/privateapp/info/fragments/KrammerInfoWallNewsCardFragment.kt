/*
 * Builds one clickable news row from a Firebase DataSnapshot: a horizontal row holding a column
 * with the date above the subject and, when the entry has an image, a square thumbnail on the
 * right. loadNewsItem wraps that row in a vertical container. The container gets a divider on top
 * unless the row is the first, and a click on it passes the same snapshot to goToNewsitem.
 * getDivider supplies that divider as a themed view tagged "divider", one density unit high. The
 * fragment hands "Laatste Nieuws" to its parent constructor.
 */
package nl.talnotec.privateapp.info.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import com.google.firebase.database.DataSnapshot
import com.nostra13.universalimageloader.core.ImageLoader

import java.text.SimpleDateFormat
import java.util.Locale

import nl.talnotec.privateapp.R
import nl.talnotec.privateapp.core.UnitUtility
import nl.talnotec.privateapp.info.core.NewsItemWrapper

class KrammerInfoWallNewsCardFragment : InfoWallNewsCardFragment("Laatste Nieuws"){

    companion object {
        /**
         * Returns a new instance on every call, with no arguments bundle attached.
         */
        fun getInstance() : KrammerInfoWallNewsCardFragment {
            return KrammerInfoWallNewsCardFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * first only decides whether a divider goes above the row. The returned container is not added
     * to parent here.
     */
    override fun loadNewsItem(
            parent : LinearLayout,
            dataSnapshot: DataSnapshot,
            first : Boolean
    ): ViewGroup {
        val newsItem = NewsItemWrapper(dataSnapshot)

        val linear = LinearLayout(context)
        linear.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.topMargin = UnitUtility.toPx(16)
            it.bottomMargin = UnitUtility.toPx(16)
            it.weight = 1f
        }
        linear.orientation = LinearLayout.HORIZONTAL


        val info = LinearLayout(context)
        // Zero width with weight 1 lets the text column take all the width left over after the
        // optional thumbnail.
        info.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).also { it.weight = 1f }
        info.orientation = LinearLayout.VERTICAL


        val title = AppCompatTextView(ContextThemeWrapper(context, R.style.NewsTitle))
        title.text = newsItem.subject
        // Zero height with weight 1 makes the title fill whatever height of the column is left
        // under the date.
        title.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).also {
            it.weight = 1f
        }

        val date = TextView(ContextThemeWrapper(context, R.style.NewsDate))
        // The month is written out in Dutch. With no date the view is made INVISIBLE rather than
        // GONE, so it still takes its space and the titles line up across rows.
        if (newsItem.date != null) {
            date.text = SimpleDateFormat("d MMMM yyyy", Locale("nl")).format(newsItem.date)
        }else{
            date.visibility = View.INVISIBLE
        }

        // The date is added first so that it sits above the title in the vertical column.
        info.addView(date)
        info.addView(title)


        linear.addView(info)

        if(newsItem.hasImage()) {

            val img = ImageView(ContextThemeWrapper(context, R.style.NewsImage))
            img.layoutParams = LinearLayout.LayoutParams(UnitUtility.toPx(100), UnitUtility.toPx(100)).also {
                it.leftMargin = UnitUtility.toPx(8)
            }
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            // Universal Image Loader fetches the image asynchronously, so the thumbnail may appear
            // after the row is shown.
            ImageLoader.getInstance().displayImage(newsItem.imageUrl, img)
            linear.addView(img)
        }

        val container = LinearLayout(context)
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.orientation = LinearLayout.VERTICAL

        // Dividers go only between items, so the list gets no line above its first entry.
        if(!first){
            container.addView(getDivider())
        }
        container.addView(linear)

        // The listener is set on the whole container, so a tap on the divider also opens the item.
        container.setOnClickListener {
            goToNewsitem(dataSnapshot)
        }

        return container
    }

    override fun getDivider(): View {
        val themedContext = ContextThemeWrapper(context,R.style.CardDividerView)
        return View(themedContext, null, 0).apply {
            tag = "divider"
            // The density is truncated to an int, so a density of 2.75 gives a 2 px line, and any
            // density below 1 gives a height of 0.
            val dividerHeight = context.resources.displayMetrics.density.toInt()
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight)
        }
    }
}
