/*
 * Builds the production history chart cards: a WaardpolderGraphDelegate is attached when a context
 * exists, then the title and y-axis label are filled in, the delegate draws both the main graph
 * and the wind bar chart, and the no-data view is toggled. buildWithAnimation first fades out the
 * wind bar chart and calls build only from the fade listener's done callback. The companion
 * supplies title strings for the day, month and year views, each shifted from the base calendar by
 * a signed delta, plus a fixed page title for each Type.
 */
package nl.talnotec.privateapp.history.core

import android.content.Context
import android.view.View
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import nl.talnotec.privateapp.core.DLog
import nl.talnotec.privateapp.core.HistoryData
import nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.Type
import nl.talnotec.privateapp.history.fragments.GraphCardFragment

/**
 * builds charting UI for FirebaseCharts
 */
@Suppress("MemberVisibilityCanBePrivate", "WeakerAccess")
class FirebaseChartBuilder(
        context: Context?,
        type: Type
) : BaseFirebaseChartBuilder<FirebaseChartBuilder>(context, type) {


    init {
        // The delegate is created only when a context is present; its wind-chart method is reached
        // later by casting graphDelegate back to this type.
        this.graphDelegate = context?.let { WaardpolderGraphDelegate(it) }
    }

    override fun buildWithAnimation(): FirebaseChartBuilder {
        super.buildWithAnimation()
        // The cast expects a GraphCardFragment.ViewHolder, which exposes barChartWind; this method
        // returns at once, while build runs only after the fade has finished.
        BaseFirebaseChartBuilder.fadeOut((viewHolder as GraphCardFragment.ViewHolder)
                .barChartWind,
                object : BaseFirebaseChartBuilder.FirebaseChartBuilderFadeListener {
                    override fun doneFading() {
                        DLog.v("GCF", "building")
                        build()
                    }
                })
        return this
    }

    override fun buildWithProjectedData(historyData: HistoryData?, animate: Boolean) {
        // check if we need to update labels
        if (viewHolder.chartTitle != null) {
            viewHolder.chartTitle.text = chartTitle
        }
        if (divideFactor > 1) {
            // Example: with divideFactor 1000 and yLabel "kWh" this reads "kWh (x1.000)" under a
            // Dutch default locale, since NumberFormat groups digits by the default locale.
            viewHolder.yLabel.text = yLabel + " (x" + NumberFormat.getInstance().format(divideFactor.toLong()) + ")"
        } else {
            viewHolder.yLabel.text = yLabel
        }

        // build graph
        graphDelegate.build(historyData, animate, this, null)

        (graphDelegate as WaardpolderGraphDelegate)
                .buildWind(historyData, animate, this, null)

        // check if data is available
        if (historyData?.getData(1) == null) {
            // The view counts as having no data when historyData is null or getData(1) returns
            // null; the check runs after both graphs have been built.
            viewHolder.noDataAvailable.visibility = View.VISIBLE
        } else {
            viewHolder.noDataAvailable.visibility = View.GONE
        }
    }

    companion object {

        /**
         * timeDelta shifts the calendar by whole years, so -1 gives last year's number as plain
         * digits.
         */
        fun getChartTitleYear(context: Context, timeDelta: Int): String {
            val calendar = BaseFirebaseChartBuilder.getCalendar()
            calendar.add(Calendar.YEAR, timeDelta)
            return "" + calendar.get(Calendar.YEAR)
        }

        /**
         * Gives the long month name in the locale of a new CalendarBuilder, followed by the year;
         * Calendar.add carries over years, so -1 from January yields December of the previous
         * year.
         */
        fun getChartTitleMonth(context: Context, timeDelta: Int): String {
            val calendar = BaseFirebaseChartBuilder.getCalendar()
            calendar.add(Calendar.MONTH, timeDelta)
            return calendar.getDisplayName(
                    Calendar.MONTH, Calendar.LONG, CalendarBuilder().locale) + " " +
                    calendar.get(Calendar.YEAR)
        }

        /**
         * Produces the weekday, day of month, month name and year, with names in the device
         * default locale; adding days carries across month and year boundaries.
         */
        fun getChartTitleDay(context: Context, timeDelta: Int): String {
            val calendar = BaseFirebaseChartBuilder.getCalendar()
            calendar.add(Calendar.DATE, timeDelta)
            return calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) +
                    " " + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.getDisplayName(
                    Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " +
                    calendar.get(Calendar.YEAR)
        }

        /**
         * Returns fixed Dutch page titles; the when covers every Type value, so adding a Type
         * requires a new branch here.
         */
        fun getPageTitle(context: Context, type: Type): String {
            return when (type) {
                Type.Day -> "dagproductie"
                Type.Month -> "maandproductie"
                Type.Year -> "jaarproductie"
                Type.Total -> "totale productie"
                Type.Other -> "anders"
            }
        }


        fun getChartTitleTotal(): String {
            return ""
        }
    }

}
