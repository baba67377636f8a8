// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded drive. JSON: id (UUID), startTime, endTime (epoch ms, 0 while recording: EndTime() is then now), state
 * (0 recording/new, 1 ended, 2 analysed), analysisState (1 succeeded), distanceMeters, mapPoints
 * ([[lat,lng],...]), startTz, endTz, startAddress, endAddress, tag, manual, orgIds ([int]),
 * score (the DriveScore JSON), events (TelematicsEvent ids), weeklyDistanceMeters.
 */
public class Drive extends Activity {
    public Drive(JSONObject data) {
        super(data);
    }

    public long StartTime() {
        return l("startTime");
    }

    /** A drive being recorded ends now, its latest time. */
    public long EndTime() {
        return Recording() ? System.currentTimeMillis() : l("endTime");
    }

    boolean Recording() {
        return l("endTime") == 0;
    }

    public int State() {
        return i("state");
    }

    public int AnalysisState() {
        return i("analysisState");
    }

    public double DistanceMeters() {
        return d("distanceMeters");
    }

    public ArrayList<Point> MapPoints() {
        return Point.fromJson(jsonObj.optJSONArray("mapPoints"));
    }

    public String StartTz() {
        return s("startTz");
    }

    public String EndTz() {
        return s("endTz");
    }

    public String StartAddress() {
        return s("startAddress");
    }

    public String EndAddress() {
        return s("endAddress");
    }

    public String Tag() {
        return s("tag");
    }

    public boolean IsManual() {
        return b("manual");
    }

    public List<Integer> OrgIds() {
        ArrayList<Integer> out = new ArrayList<>();
        for (String id : strings("orgIds")) {
            out.add(Integer.valueOf(id));
        }
        return out;
    }
}
