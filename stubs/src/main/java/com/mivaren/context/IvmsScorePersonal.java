// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** One week of the driver's IVMS scores. JSON: week, distance, total, brake, acc, speed, fatigue. */
public class IvmsScorePersonal extends CkBase {
    public IvmsScorePersonal(JSONObject data) {
        super(data);
    }

    public String Week() {
        return s("week");
    }

    public double Distance() {
        return d("distance");
    }

    public double Total() {
        return d("total");
    }

    public double Brake() {
        return d("brake");
    }

    public double Acc() {
        return d("acc");
    }

    public double Speed() {
        return d("speed");
    }

    public double Fatigue() {
        return d("fatigue");
    }
}
