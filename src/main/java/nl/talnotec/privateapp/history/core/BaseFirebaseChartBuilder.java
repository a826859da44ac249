package nl.talnotec.privateapp.history.core;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.ActiveReferenceHolder;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.history.fragments.BaseGraphCardFragment;

/**
 * Collects a history chart's settings fluently. build() listens to firebaseUrl through the shared
 * ActiveReferenceHolder (so only the latest chart listens) and hands every parsed value to
 * buildWithProjectedData.
 */
@SuppressWarnings("unchecked")
public abstract class BaseFirebaseChartBuilder<T extends BaseFirebaseChartBuilder<T>> {

    public enum Type {Day, Month, Year, Total, Other}

    public GraphDelegate graphDelegate;
    public BaseGraphCardFragment.BaseViewHolder viewHolder;
    public ActiveReferenceHolder activeReferenceHolder;
    public ButtonStatusListener buttonStatusListener;
    public OnChartValueSelectedListener highlightListener;
    public NamesFormatter namesFormatter;
    public LinkedHashMap<String, Integer> legend;
    public String chartTitle, pageTitle, firebaseUrl, yLabel;
    // the bars shown are startElement .. startElement + maxElements - 1; maxValue 0 = from the data
    public int dataType = 1, maxElements, startElement, maxValue, divideFactor = 1, autoScalePrecision = 1;
    public boolean autoScale, hasUnconfirmedValues, highlightLastBar, animate;
    public int barColor, unconfirmedBarColor, currentBarColor;

    public BaseFirebaseChartBuilder(Context context, Type type) {
        if (context != null) {
            barColor = ContextCompat.getColor(context, R.color.barDefault);
            currentBarColor = ContextCompat.getColor(context, R.color.barCurrent);
        }
    }

    public T setActiveReferenceHolder(ActiveReferenceHolder activeReferenceHolder) {
        this.activeReferenceHolder = activeReferenceHolder;
        return (T) this;
    }

    public T setViewHolder(BaseGraphCardFragment.BaseViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        return (T) this;
    }

    public T setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
        return (T) this;
    }

    public T setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        return (T) this;
    }

    public T setFirebaseUrl(String firebaseUrl) {
        this.firebaseUrl = firebaseUrl;
        return (T) this;
    }

    public T setDataType(int dataType) {
        this.dataType = dataType;
        return (T) this;
    }

    public T setHighlightLastBar(boolean highlightLastBar) {
        this.highlightLastBar = highlightLastBar;
        return (T) this;
    }

    public T setMaxElements(int maxElements) {
        this.maxElements = maxElements;
        return (T) this;
    }

    public T setStartElement(int startElement) {
        this.startElement = startElement;
        return (T) this;
    }

    public T setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return (T) this;
    }

    public T setDivideFactor(int divideFactor) {
        this.divideFactor = divideFactor;
        return (T) this;
    }

    public T setNamesFormatter(NamesFormatter namesFormatter) {
        this.namesFormatter = namesFormatter;
        return (T) this;
    }

    public T setYLabel(String yLabel) {
        this.yLabel = yLabel;
        return (T) this;
    }

    public T setLegend(LinkedHashMap<String, Integer> legend) {
        this.legend = legend;
        return (T) this;
    }

    /** Lets the axis start at the smallest value, rounded down to a multiple of precision. */
    public T setAutoscale(boolean autoScale, int precision) {
        this.autoScale = autoScale;
        this.autoScalePrecision = precision;
        return (T) this;
    }

    public T setButtonStatusListener(ButtonStatusListener buttonStatusListener) {
        this.buttonStatusListener = buttonStatusListener;
        return (T) this;
    }

    public T setHighlightListener(OnChartValueSelectedListener highlightListener) {
        this.highlightListener = highlightListener;
        return (T) this;
    }

    /** Marks the chart to be drawn animated; the subclass starts build() when its fade is done. */
    public T buildWithAnimation() {
        animate = true;
        return (T) this;
    }

    /**
     * Replaces the holder's listener by one on firebaseUrl. The buttons are disabled until the
     * first value has been drawn.
     */
    public void build() {
        activeReferenceHolder.clear();
        buttonStatusListener.setButtonsEnabled(false);
        DatabaseReference ref = FB.get(firebaseUrl);
        CustomValueEventListener listener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                buildWithProjectedData(nl.talnotec.privateapp.core.HistoryData.parse(dataSnapshot), animate);
                buttonStatusListener.setButtonsEnabled(true);
            }
        };
        activeReferenceHolder.setRef(ref);
        activeReferenceHolder.setListener(listener);
        ref.addValueEventListener(listener);
    }

    public void removeListener() {
        activeReferenceHolder.clear();
    }

    /** historyData is null when the path holds nothing. */
    public abstract void buildWithProjectedData(nl.talnotec.privateapp.core.HistoryData historyData, boolean animate);

    /** Fades the view out, then tells the listener; without a view at once. */
    public static void fadeOut(View view, final FirebaseChartBuilderFadeListener listener) {
        if (view == null) {
            listener.doneFading();
            return;
        }
        view.animate().alpha(0f).setDuration(DefaultGraphDelegate.ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                listener.doneFading();
            }
        });
    }

    public static Calendar getCalendar() {
        return new CalendarBuilder().get();
    }

    /** history/day/yyyy-MM-dd, timeDelta days from today */
    public static String getFirebaseUrlDay(int timeDelta) {
        Calendar calendar = getCalendar();
        calendar.add(Calendar.DATE, timeDelta);
        return String.format(Locale.US, "history/day/%tF", calendar);
    }

    /** history/month/yyyy-MM, timeDelta months from this month */
    public static String getFirebaseUrlMonth(int timeDelta) {
        Calendar calendar = getCalendar();
        calendar.add(Calendar.MONTH, timeDelta);
        return String.format(Locale.US, "history/month/%1$tY-%1$tm", calendar);
    }

    /** history/year/yyyy, timeDelta years from this year */
    public static String getFirebaseUrlYear(int timeDelta) {
        Calendar calendar = getCalendar();
        calendar.add(Calendar.YEAR, timeDelta);
        return "history/year/" + calendar.get(Calendar.YEAR);
    }

    public static String getFirebaseUrlTotal() {
        return "history/total";
    }

    /** The unit of data type 1 (production), 2 (wind speed) or 3 (percentage). */
    public static String getYLabel(int type) {
        switch (type) {
            case 1: return "kWh";
            case 2: return "m/s";
            case 3: return "%";
        }
        return "";
    }

    /** The label of the bar for index (from startElement). */
    public interface NamesFormatter {
        String getName(int index);
    }

    /** Months 1..12 as short Dutch names. */
    public static class YearNamesFormatter implements NamesFormatter {
        private static final String[] MONTHS = {"jan", "feb", "mrt", "apr", "mei", "jun", "jul", "aug", "sep", "okt", "nov", "dec"};

        @Override
        public String getName(int index) {
            return MONTHS[index - 1];
        }
    }

    /** Hours 0..23 as numbers; the month (days) and total (years) charts do the same. */
    public static class DayNamesFormatter implements NamesFormatter {
        @Override
        public String getName(int index) {
            return String.valueOf(index);
        }
    }

    public static class MonthNamesFormatter extends DayNamesFormatter {
    }

    public static class TotalNamesFormatter extends DayNamesFormatter {
    }

    /** The card's period buttons are disabled while a chart loads. */
    public interface ButtonStatusListener {
        void setButtonsEnabled(boolean enabled);
    }

    public interface FirebaseChartBuilderFadeListener {
        void doneFading();
    }
}
