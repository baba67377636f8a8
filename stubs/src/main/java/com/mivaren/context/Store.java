// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's in-process store: everything the fleet service and the engine know. FleetManager,
 * ActivityManager and LocationManager write and read it; SdkSeed fills it from a run's JSON file.
 * Callbacks go to the main looper.
 */
final class Store {
    static final int ERR_NOT_FOUND = 404;
    static final int ERR_BAD_REQUEST = 400;
    static final int ERR_NOT_SIGNED_IN = 401;

    private static Store instance = new Store();

    final List<Organization> orgs = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final Map<Integer, Schedule> schedules = new LinkedHashMap<>();
    /** The work hours each organization suggests to the user (GetExpectedSchedules). */
    final Map<Integer, Schedule> expectedSchedules = new LinkedHashMap<>();
    final Map<Integer, ScheduleOverride> overrides = new LinkedHashMap<>();
    final List<Vehicle> vehicles = new ArrayList<>();
    final List<VehicleClass> vehicleClasses = new ArrayList<>();
    final List<VehicleType> vehicleTypes = new ArrayList<>();
    final List<String> vehicleMakes = new ArrayList<>();
    final List<Identity> identities = new ArrayList<>();
    int meId;
    final Map<Integer, Job> jobs = new LinkedHashMap<>();
    final List<JobLink> links = new ArrayList<>();
    final List<JobLog> logs = new ArrayList<>();
    final List<JobTemplate> templates = new ArrayList<>();
    final Map<String, List<Comment>> comments = new LinkedHashMap<>();
    final List<DrivingScoreReport> scoreReports = new ArrayList<>();
    final List<IvmsScorePersonal> ivmsPersonal = new ArrayList<>();
    final List<IvmsScoreGroup> ivmsGroups = new ArrayList<>();
    final List<GeoFence> geofences = new ArrayList<>();
    final List<Region> regions = new ArrayList<>();
    final List<ClientConfig> clientConfigs = new ArrayList<>();
    final List<JSONObject> alerts = new ArrayList<>();
    final Map<String, Drive> drives = new LinkedHashMap<>();
    final List<TelematicsEvent> events = new ArrayList<>();
    final List<Location> locations = new ArrayList<>();
    ActivityRate activityRate = ActivityRate.MEDIUM;
    String activityLabel = "";
    private int nextId = 1;

    final List<ActivityListener> driveListeners = new CopyOnWriteArrayList<>();
    final List<TelematicsAlarmListener> alarmListeners = new CopyOnWriteArrayList<>();
    final List<LocationListener> locationListeners = new CopyOnWriteArrayList<>();

    static Store get() {
        return instance;
    }

    static synchronized void reset() {
        instance = new Store();
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    void ok(final CompletionListener l) {
        if (l != null) {
            post(l::OnSuccess);
        }
    }

    void fail(final CompletionListener l, final int code, final String msg) {
        if (l != null) {
            post(() -> l.OnFail(code, msg));
        }
    }

    <T> void result(final QueryHandler<T> h, final T value) {
        if (h != null) {
            post(() -> h.Result(value));
        }
    }

    void fail(final QueryHandler<?> h, final int code, final String msg) {
        if (h != null) {
            post(() -> h.OnFail(code, msg));
        }
    }

    /** Sends one page (pages count from 1) of items. */
    <T> void page(final PaginatedQueryHandler<ArrayList<T>> h, List<T> items, int page, int pageSize) {
        if (h == null) {
            return;
        }
        if (page < 1 || pageSize < 1) {
            post(() -> h.OnFail(ERR_BAD_REQUEST, "bad page " + page + "/" + pageSize));
            return;
        }
        final int total = items.size();
        final int pages = Math.max(1, (total + pageSize - 1) / pageSize);
        int from = Math.min(total, (page - 1) * pageSize);
        final ArrayList<T> data = new ArrayList<>(items.subList(from, Math.min(total, from + pageSize)));
        post(() -> h.Result(page, pages, total, data));
    }

    synchronized int newId() {
        return nextId++;
    }

    synchronized void seen(long id) {
        if (id >= nextId && id < Integer.MAX_VALUE) {
            nextId = (int) id + 1;
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean in(Collection<?> filter, Object value) {
        return filter == null || filter.isEmpty() || filter.contains(value);
    }

    static boolean matches(String query, String... fields) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String q = query.trim().toLowerCase();
        for (String f : fields) {
            if (f != null && f.toLowerCase().contains(q)) {
                return true;
            }
        }
        return false;
    }

    // ---- identities

    Identity identity(int id) {
        for (Identity i : identities) {
            if (i.Id() == id) {
                return i;
            }
        }
        return null;
    }

    IdentityHuman me() {
        Identity i = identity(meId);
        return i instanceof IdentityHuman ? (IdentityHuman) i : null;
    }

    /** The engine signed in as userId: that human identity becomes "me", made on first use. */
    synchronized void signIn(String userId) {
        if (userId == null) {
            return;
        }
        for (Identity i : identities) {
            if (i instanceof IdentityHuman && userId.equalsIgnoreCase(((IdentityHuman) i).Username())) {
                meId = i.Id();
                return;
            }
        }
        IdentityHuman h = new IdentityHuman(new JSONObject());
        h.set("id", newId()).set("username", userId);
        identities.add(h);
        meId = h.Id();
    }

    Organization org(int id) {
        for (Organization o : orgs) {
            if (o.Id() == id) {
                return o;
            }
        }
        return null;
    }

    // ---- jobs

    Job job(int id) {
        return jobs.get(id);
    }

    /** The job, or one holding just its id when the store no longer has it. */
    Job jobOrStub(int id) {
        Job j = jobs.get(id);
        if (j == null) {
            j = new Job(new JSONObject());
            j.set("id", id);
        }
        return j;
    }

    ArrayList<JobLink> linksOf(int jobId) {
        ArrayList<JobLink> out = new ArrayList<>();
        for (JobLink l : links) {
            if (l.toJson().optInt("subjectJobId") == jobId || l.toJson().optInt("objectJobId") == jobId) {
                out.add(l);
            }
        }
        return out;
    }

    /** Appends a job log entry of the given type, signed by the current identity. */
    synchronized JSONObject log(Job job, JobLog.Type type) {
        JSONObject o = new JSONObject();
        IdentityHuman me = me();
        try {
            o.put("id", newId());
            o.put("jobId", job.Id());
            o.put("orgId", job.OrgId());
            o.put("job", new JSONObject().put("id", job.Id()).put("title", job.Title()));
            o.put("time", System.currentTimeMillis());
            o.put("timeZone", java.util.TimeZone.getDefault().getID());
            o.put("signedInIdentityId", me == null ? 0 : me.Id());
            o.put("signedInIdentityPrivateKeys", new JSONArray(me == null ? new ArrayList<String>() : me.PrivateKeys()));
            o.put("type", type.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        logs.add(0, JobLog.make(o));
        return o;
    }

    // ---- drives and locations

    Drive drive(String id) {
        return id == null ? null : drives.get(id.toLowerCase());
    }

    void notifyDrive(final Drive d, final int type) {
        final ActivityEvent e = new ActivityEvent(d, type);
        for (final ActivityListener l : driveListeners) {
            post(() -> l.OnEvent(e));
        }
    }

    /** Distance in meters along the stored fixes between two times. */
    double distanceBetween(long from, long to, List<Point> pointsOut) {
        double meters = 0;
        Location prev = null;
        for (Location l : locations) {
            if (l.ts < from || l.ts > to) {
                continue;
            }
            if (prev != null) {
                meters += meters(prev.lat, prev.lng, l.lat, l.lng);
            }
            if (pointsOut != null) {
                pointsOut.add(new Point(l.lat, l.lng));
            }
            prev = l;
        }
        return meters;
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
