// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Drives, their scores and telematics events, manual trips and the data collector settings.
 * A manual trip records the stored location fixes between its start and stop.
 */
public class ActivityManager {
    public static UUID StartManualTrip() {
        Store s = Store.get();
        Drive d;
        synchronized (s) {
            UUID id = UUID.randomUUID();
            d = new Drive(new JSONObject());
            d.set("id", id.toString()).set("startTime", System.currentTimeMillis()).set("endTime", 0)
                    .set("state", 0).set("manual", true).set("startTz", java.util.TimeZone.getDefault().getID());
            s.drives.put(id.toString(), d);
        }
        s.notifyDrive(d, ActivityEvent.ACTIVITY_ADDED);
        return d.Id();
    }

    /** Stops any running manual trip, then starts one. */
    public static UUID StartSingleManualTrip() {
        StopAllManualTrips();
        return StartManualTrip();
    }

    public static void StopManualTrip(UUID driveId) {
        Store s = Store.get();
        Drive d;
        synchronized (s) {
            d = s.drive(driveId.toString());
            if (d == null || !d.Recording()) {
                return;
            }
            long end = System.currentTimeMillis();
            ArrayList<Point> points = new ArrayList<>();
            double meters = s.distanceBetween(d.StartTime(), end, points);
            JSONArray a = new JSONArray();
            for (Point p : points) {
                a.put(new JSONArray().put((Object) p.Latitude()).put((Object) p.Longitude()));
            }
            d.set("endTime", end).set("state", 1).set("distanceMeters", meters).set("mapPoints", a)
                    .set("endTz", java.util.TimeZone.getDefault().getID());
        }
        s.notifyDrive(d, ActivityEvent.ACTIVITY_UPDATED);
    }

    public static void StopAllManualTrips() {
        for (Drive d : ActiveManualDrives()) {
            StopManualTrip(d.Id());
        }
    }

    public static ArrayList<Drive> ActiveManualDrives() {
        ArrayList<Drive> out = new ArrayList<>();
        for (Drive d : ActiveDrives()) {
            if (d.IsManual()) {
                out.add(d);
            }
        }
        return out;
    }

    static ArrayList<Drive> ActiveDrives() {
        Store s = Store.get();
        ArrayList<Drive> out = new ArrayList<>();
        synchronized (s) {
            for (Drive d : s.drives.values()) {
                if (d.Recording()) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    public static void TagDrive(UUID driveId, String tag, CompletionListener l) {
        Store s = Store.get();
        Drive d;
        synchronized (s) {
            d = s.drive(driveId.toString());
            if (d != null) {
                d.set("tag", tag);
            }
        }
        if (d == null) {
            s.fail(l, Store.ERR_NOT_FOUND, "no drive " + driveId);
            return;
        }
        s.ok(l);
        s.notifyDrive(d, ActivityEvent.ACTIVITY_UPDATED);
    }

    public static ActivityRate GetActivityRate() {
        return Store.get().activityRate;
    }

    public static void SetActivityRate(ActivityRate rate) {
        Store.get().activityRate = rate;
    }

    public static String GetActivityLabel() {
        return Store.get().activityLabel;
    }

    public static void SetActivityLabel(String label) {
        Store.get().activityLabel = label == null ? "" : label;
    }

    public static void RegisterDriveListener(final ActivityListener l) {
        Store s = Store.get();
        if (!s.driveListeners.contains(l)) {
            s.driveListeners.add(l);
        }
        s.post(l::RegisterSucceeded);
    }

    public static void UnregisterDriveListener(ActivityListener l) {
        Store.get().driveListeners.remove(l);
    }

    public static void RegisterTelematicsAlarmListener(final TelematicsAlarmListener l) {
        Store s = Store.get();
        if (!s.alarmListeners.contains(l)) {
            s.alarmListeners.add(l);
        }
        s.post(l::RegisterSucceeded);
    }

    public static void UnregisterTelematicsAlarmListener(TelematicsAlarmListener l) {
        Store.get().alarmListeners.remove(l);
    }

    /** Drives that started between from and to, newest first, at most limit. */
    public static void GetDrives(Date from, Date to, int limit, QueryHandler<ArrayList<Drive>> h) {
        Store s = Store.get();
        ArrayList<Drive> out = new ArrayList<>();
        synchronized (s) {
            for (Drive d : s.drives.values()) {
                if (d.StartTime() >= from.getTime() && d.StartTime() <= to.getTime()) {
                    out.add(d);
                }
            }
        }
        out.sort((a, b) -> Long.compare(b.StartTime(), a.StartTime()));
        s.result(h, new ArrayList<>(out.subList(0, Math.min(out.size(), Math.max(0, limit)))));
    }

    /** The drive's score, or an empty list while it has none. */
    public static void GetTripScore(UUID driveId, QueryHandler<ArrayList<DriveScore>> h) {
        Store s = Store.get();
        Drive d = s.drive(driveId.toString());
        if (d == null) {
            s.fail(h, Store.ERR_NOT_FOUND, "no drive " + driveId);
            return;
        }
        ArrayList<DriveScore> out = new ArrayList<>();
        JSONObject score = d.toJson().optJSONObject("score");
        if (score != null) {
            out.add(new DriveScore(score));
        }
        s.result(h, out);
    }

    public static void GetTripTelematicsEvents(String driveId, QueryHandler<ArrayList<TelematicsEvent>> h) {
        Store s = Store.get();
        ArrayList<TelematicsEvent> out = new ArrayList<>();
        synchronized (s) {
            for (TelematicsEvent e : s.events) {
                if (driveId != null && driveId.equalsIgnoreCase(e.getTripId())) {
                    out.add(e);
                }
            }
        }
        s.result(h, out);
    }

    public static void GetTelematicsEvent(long eventId, QueryHandler<TelematicsEvent> h) {
        Store s = Store.get();
        TelematicsEvent found = null;
        synchronized (s) {
            for (TelematicsEvent e : s.events) {
                if (e.getId() == eventId) {
                    found = e;
                }
            }
        }
        if (found == null) {
            s.fail(h, Store.ERR_NOT_FOUND, "no telematics event " + eventId);
        } else {
            s.result(h, found);
        }
    }

    /** Meters driven in drives that started since the start of this week. */
    public static void GetTripWeeklyDistance(QueryHandler<Double> h) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() > System.currentTimeMillis()) {
            c.add(Calendar.WEEK_OF_YEAR, -1);
        }
        Store s = Store.get();
        double meters = 0;
        synchronized (s) {
            for (Drive d : s.drives.values()) {
                if (d.StartTime() >= c.getTimeInMillis()) {
                    meters += d.DistanceMeters();
                }
            }
        }
        s.result(h, meters);
    }
}
