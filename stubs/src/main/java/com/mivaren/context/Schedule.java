// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Work hours of one organization. JSON: orgId, name, timeZone, days ([{day (Calendar.SUNDAY..
 * SATURDAY), active, start, end (minutes after midnight)}]).
 */
public class Schedule extends CkBase {
    public Schedule(JSONObject data) {
        super(data);
    }

    public Schedule(int orgId, String name, String timeZone, List<Day> days) {
        super(new JSONObject());
        set("orgId", orgId);
        set("name", name);
        set("timeZone", timeZone);
        set("days", array(days));
    }

    public int OrgId() {
        return i("orgId");
    }

    public String Name() {
        return s("name");
    }

    public String TimeZone() {
        return s("timeZone");
    }

    public ArrayList<Day> Days() {
        return list("days", Day::new);
    }

    /** The entry for a Calendar day of week, or null. */
    public Day Day(int dayOfWeek) {
        for (Day day : Days()) {
            if (day.DayOfWeek() == dayOfWeek) {
                return day;
            }
        }
        return null;
    }

    public static class Day extends CkBase {
        public Day(JSONObject data) {
            super(data);
        }

        public Day(int dayOfWeek, boolean active, int startMinutes, int endMinutes) {
            super(new JSONObject());
            set("day", dayOfWeek);
            set("active", active);
            set("start", startMinutes);
            set("end", endMinutes);
        }

        public int DayOfWeek() {
            return i("day");
        }

        public boolean Active() {
            return b("active");
        }

        public int StartMinutes() {
            return i("start");
        }

        public int EndMinutes() {
            return i("end");
        }
    }
}
