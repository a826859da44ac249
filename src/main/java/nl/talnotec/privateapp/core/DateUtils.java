/*
 * Turns timestamp text into a Date and gives null for anything it cannot parse.
 */
package nl.talnotec.privateapp.core;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class DateUtils {

    /**
     * Parses ISO-8601 with an offset, e.g. "2026-12-17T10:15:00+01:00"; null when unparseable.
     */
    public static Date getFromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            // toInstant applies the offset, so 10:15 at +01:00 becomes 09:15 UTC. Text without an
            // offset fails to parse and gives null.
            return Date.from(OffsetDateTime.parse(value).toInstant());
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
