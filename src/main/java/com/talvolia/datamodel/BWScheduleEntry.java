/*
 * Holds one weekday's work hours as text together with the active flag, and converts between that
 * text and minutes after midnight. Parsing goes through CacheTypeConverter.parseTime. The timed
 * update writes any accepted style back as "HH:mm", so stored values keep one form for BWSchedule
 * to read.
 */
package com.talvolia.datamodel;

import app.util.CacheTypeConverter;

import java.util.HashMap;
import java.util.Locale;

/**
 * The work hours of one weekday: active or not, from start to end ("HH:mm", 24 hours, in the
 * schedule's time zone). Day ids are "M", "TU", "W", "TH", "F", "SA", "SU".
 */
public class BWScheduleEntry {
    private String dayOfWeekId;
    private String start;
    private String end;
    private boolean active;

    public BWScheduleEntry(String dayOfWeekId, String start, String end, boolean active) {
        this.dayOfWeekId = dayOfWeekId;
        this.start = start;
        this.end = end;
        this.active = active;
    }

    /**
     * Minutes after midnight of a time in "HH:mm" or in the device's time style; -1 when it is
     * neither.
     */
    static int minutes(String time) {
        HashMap<String, Integer> parsed = CacheTypeConverter.parseTime(time);
        // For example, hour 17 and minute 30 give 1050.
        return parsed == null ? -1 : parsed.get("hour") * 60 + parsed.get("minute");
    }

    static String time(int minutes) {
        // Locale.US keeps the digits ASCII whatever the device language; for example, 570 gives
        // "09:30".
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public String getDayOfWeekId() {
        return dayOfWeekId;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public boolean isActive() {
        return active;
    }

    int getStartMinutes() {
        return minutes(start);
    }

    int getEndMinutes() {
        return minutes(end);
    }

    public void update(boolean active) {
        this.active = active;
    }

    /**
     * Takes the times as shown ("17:30" or "5:30 PM"). Only a range whose start comes before its
     * end is taken; false leaves the entry as it was.
     */
    public boolean update(String start, String end) {
        int from = minutes(start);
        int to = minutes(end);
        // Equal times are rejected too, so a range is never empty: "9:00" to "9:00" returns false.
        if (from < 0 || to < 0 || from >= to) {
            return false;
        }
        // Stored normalized, so "5:30 PM" is kept as "17:30".
        this.start = time(from);
        this.end = time(to);
        return true;
    }
}
