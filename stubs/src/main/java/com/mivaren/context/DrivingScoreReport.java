// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The driver's score report: this week and past weeks. JSON: current (DriveScore JSON),
 * history ([DriveScore JSON], newest first).
 */
public class DrivingScoreReport extends CkBase {
    public DrivingScoreReport(JSONObject data) {
        super(data);
    }

    public DriveScore Current() {
        return new DriveScore(obj("current"));
    }

    public ArrayList<DriveScore> History() {
        return list("history", DriveScore::new);
    }
}
