package nl.talnotec.privateapp.history.core;

import java.util.Calendar;
import java.util.Locale;

/**
 * Gives the calendar (time zone and locale) the history periods are counted in.
 */
public abstract class BaseCalendarBuilder {

    public abstract Calendar get();

    public abstract Locale getLocale();
}
