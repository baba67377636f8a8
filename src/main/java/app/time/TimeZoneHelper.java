/*
 * Converts a zone to its id for storage and back again. A null zone maps to a null id, and a null
 * id maps to the device's zone.
 */
package app.time;

import java.util.TimeZone;

/**
 * Stores a time zone by its id.
 */
public class TimeZoneHelper {

    public static String toId(TimeZone timeZone) {
        return timeZone == null ? null : timeZone.getID();
    }

    /**
     * The zone of a stored id; the device's zone when none was stored.
     */
    public static TimeZone fromId(String id) {
        // An id that TimeZone.getTimeZone does not recognize gives GMT.
        return id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }
}
