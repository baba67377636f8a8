/*
 * Checks that CacheTypeConverter.parseTime reads both 12-hour text with AM/PM and 24-hour text
 * into hour and minute fields, and returns null for other text.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.HashMap;

public class CacheTypeConverterTest {

    /**
     * Joins the fields with no zero padding, so 17:05 comes out as "17:5".
     */
    static String hm(HashMap<String, Integer> time) {
        return time.get("hour") + ":" + time.get("minute");
    }

    /** B10's work hours read back from the time picker's text: 12 h with AM/PM, or 24 h; other text is none. */
    @Test
    public void parseTimeReadsTwelveAndTwentyFourHourTimes() {
        assertEquals("17:30", hm(CacheTypeConverter.parseTime("5:30 PM")));
        // 12 AM maps to hour 0, and 5 PM maps to 17.
        assertEquals("0:15", hm(CacheTypeConverter.parseTime("12:15 AM")));
        assertEquals("17:5", hm(CacheTypeConverter.parseTime("17:05")));
        assertNull(CacheTypeConverter.parseTime("noon"));
    }
}
