/*
 * Overrides the base builder so each call returns a new calendar in the Europe/Amsterdam time zone
 * with a Dutch locale, and that same locale.
 */
package nl.talnotec.privateapp.history.core;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarBuilder extends BaseCalendarBuilder {

    @Override
    public Calendar get() {
        return Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"), new Locale("nl"));
    }

    @Override
    public Locale getLocale() {
        return new Locale("nl");
    }
}
