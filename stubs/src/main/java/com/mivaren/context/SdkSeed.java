// Stand-in for the telematics and fleet SDK (com.mivaren.context): loads a run's JSON file into
// the SDK's in-process store, and lets a test add drives, telematics events and locations.
package com.mivaren.context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The seed file is one JSON object. This class reads the keys below (others, such as the
 * backend's "users", are left alone); each is an array of objects whose keys are those listed
 * at the top of the SDK class named:
 * <pre>
 *   organizations      Organization, plus "member": true for the user's own
 *   groups             Group, plus "member": true for the user's own
 *   schedules          Schedule
 *   scheduleOverrides  ScheduleOverride
 *   expectedSchedules  Schedule (the organization's suggested work hours)
 *   vehicles           Vehicle
 *   vehicleClasses     VehicleClass
 *   vehicleMakes       strings
 *   identities         IdentityHuman or IdentityVehicle, with "kind": "human" | "vehicle";
 *                      a human whose "username" is the engine's user id is the user ("me")
 *   jobs               Job
 *   jobLinks           JobLink
 *   comments           Comment, plus "jobId", or "identityId" and "orgId"
 *   templates          JobTemplate
 *   scoreReports       DrivingScoreReport
 *   ivmsScoresPersonal IvmsScorePersonal
 *   ivmsScoresGroup    IvmsScoreGroup
 *   geofences          GeoFence
 *   regions            Region
 *   clientConfigs      ClientConfig (any settings object)
 *   drives             Drive
 *   events             TelematicsEvent, plus an optional "rule" (TelematicsAlarmRule)
 *   locations          {"ts": epoch ms, "lat": ..., "lng": ...}
 * </pre>
 * Example: {"organizations": [{"id": 7, "name": "Acme", "member": true}],
 * "templates": [{"id": 3, "orgId": 7, "title": "Delivery", "job": {"tasks": [{"title": "Signed",
 * "type": "_boolean_"}]}}], "locations": [{"ts": 1700000000000, "lat": 37.77, "lng": -122.42}]}
 */
public final class SdkSeed {
    private SdkSeed() {
    }

    /** Loads the JSON file at path into the store, adding to what it holds. */
    public static void load(String path) throws IOException, JSONException {
        load(new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
    }

    /** Empties the store (listeners included). */
    public static void reset() {
        Store.reset();
    }

    private interface Each {
        void add(Store s, JSONObject o);
    }

    private static void each(JSONObject seed, String key, Each each) {
        JSONArray a = seed.optJSONArray(key);
        Store s = Store.get();
        for (int n = 0; a != null && n < a.length(); n++) {
            JSONObject o = a.optJSONObject(n);
            if (o != null) {
                synchronized (s) {
                    s.seen(o.optLong("id"));
                    each.add(s, o);
                }
            }
        }
    }

    public static void load(JSONObject seed) {
        each(seed, "organizations", (s, o) -> s.orgs.add(new Organization(o)));
        each(seed, "groups", (s, o) -> s.groups.add(new Group(o)));
        each(seed, "schedules", (s, o) -> s.schedules.put(o.optInt("orgId"), new Schedule(o)));
        each(seed, "expectedSchedules", (s, o) -> s.expectedSchedules.put(o.optInt("orgId"), new Schedule(o)));
        each(seed, "scheduleOverrides", (s, o) -> s.overrides.put(o.optInt("orgId"), new ScheduleOverride(o)));
        each(seed, "vehicles", (s, o) -> s.vehicles.add(new Vehicle(o)));
        each(seed, "vehicleClasses", (s, o) -> s.vehicleClasses.add(new VehicleClass(o)));
        JSONArray makes = seed.optJSONArray("vehicleMakes");
        for (int n = 0; makes != null && n < makes.length(); n++) {
            Store.get().vehicleMakes.add(makes.optString(n));
        }
        each(seed, "identities", (s, o) -> s.identities.add("vehicle".equals(o.optString("kind"))
                ? new IdentityVehicle(o) : new IdentityHuman(o)));
        each(seed, "jobs", (s, o) -> {
            JSONArray tasks = o.optJSONArray("tasks");
            for (int n = 0; tasks != null && n < tasks.length(); n++) {
                s.seen(tasks.optJSONObject(n).optLong("id"));
            }
            s.jobs.put(o.optInt("id"), new Job(o));
        });
        each(seed, "jobLinks", (s, o) -> s.links.add(new JobLink(o)));
        each(seed, "comments", (s, o) -> {
            String key = o.has("jobId") ? "job:" + o.optInt("jobId")
                    : "identity:" + o.optInt("identityId") + ":" + o.optInt("orgId");
            if (!s.comments.containsKey(key)) {
                s.comments.put(key, new java.util.ArrayList<>());
            }
            s.comments.get(key).add(new Comment(o));
        });
        each(seed, "templates", (s, o) -> s.templates.add(new JobTemplate(o)));
        each(seed, "scoreReports", (s, o) -> s.scoreReports.add(new DrivingScoreReport(o)));
        each(seed, "ivmsScoresPersonal", (s, o) -> s.ivmsPersonal.add(new IvmsScorePersonal(o)));
        each(seed, "ivmsScoresGroup", (s, o) -> s.ivmsGroups.add(new IvmsScoreGroup(o)));
        each(seed, "geofences", (s, o) -> s.geofences.add(new GeoFence(o)));
        each(seed, "regions", (s, o) -> s.regions.add(new Region(o)));
        each(seed, "clientConfigs", (s, o) -> s.clientConfigs.add(new ClientConfig(o)));
        each(seed, "drives", (s, o) -> addDrive(o));
        each(seed, "events", (s, o) -> addEvent(o));
        each(seed, "locations", (s, o) -> addLocation(o.optLong("ts"), o.optDouble("lat"), o.optDouble("lng")));
    }

    /** Adds (or replaces) a drive, as the engine records one; drive listeners hear of it. */
    public static Drive addDrive(JSONObject drive) {
        Store s = Store.get();
        Drive d = new Drive(drive);
        if (!drive.has("id")) {
            d.set("id", UUID.randomUUID().toString());
        }
        boolean had;
        synchronized (s) {
            had = s.drives.put(d.Id().toString(), d) != null;
        }
        s.notifyDrive(d, had ? ActivityEvent.ACTIVITY_UPDATED : ActivityEvent.ACTIVITY_ADDED);
        return d;
    }

    /** Adds a telematics event; one with a "rule" also goes to the alarm listeners. */
    public static TelematicsEvent addEvent(JSONObject event) {
        Store s = Store.get();
        final TelematicsEvent e = new TelematicsEvent(event);
        synchronized (s) {
            if (!event.has("id")) {
                e.set("id", s.newId());
            }
            s.events.add(e);
        }
        JSONObject rule = event.optJSONObject("rule");
        if (rule != null) {
            final TelematicsAlarmRule r = new TelematicsAlarmRule(rule);
            for (final TelematicsAlarmListener l : s.alarmListeners) {
                s.post(() -> l.OnEvent(e, r));
            }
        }
        return e;
    }

    /** Adds a location fix; location listeners receive it. */
    public static Location addLocation(long ts, double lat, double lng) {
        Store s = Store.get();
        final Location loc = new Location(ts, lat, lng);
        synchronized (s) {
            int at = s.locations.size();
            while (at > 0 && s.locations.get(at - 1).ts > ts) {
                at--;
            }
            s.locations.add(at, loc);
        }
        for (final LocationListener l : s.locationListeners) {
            s.post(() -> l.OnLocationUpdated(loc));
        }
        return loc;
    }
}
