/*
 * Formats one instant as a numeric date and time in a chosen time zone.
 */
package app.common;

import android.content.Context;
import android.text.format.DateUtils;

import gov.ca.dmv.testbuddy.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

  public static StringBuilder builder = new StringBuilder(50);
  public static Formatter formatter = new Formatter(builder, Locale.getDefault());

  public static String formatDateRange(Context context, long time, TimeZone zone) {

    // 0 is treated as no time and shown as the NA string.
    if (time == 0) {
      return context.getString(R.string.NA);
    }

    TimeZone tz = zone == null ? TimeZone.getDefault() : zone;
    // Adding the zone's offset and then formatting as UTC prints that zone's wall-clock time; with
    // an offset of minus 8 hours, 20:00 UTC prints as 12:00.
    time += tz.getOffset(time);

    String str = DateUtils.formatDateRange(context, formatter, time, time,
        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
            | DateUtils.FORMAT_SHOW_TIME,
        "UTC").toString();

    // builder is shared by every call, so it is emptied here before the next call appends to it.
    builder.setLength(0);

    return str;
  }
}
