/*
 * Wraps a JSON score record held by CkBase and reads typed values from it, each getter falling
 * back to a default when its key is absent. Score turns a scope, an indicator and a last flag into
 * one camel-case key, then looks that key up in the same JSON object.
 */
package com.mivaren.context;

import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class DriveScore extends CkBase {
    private static final String TAG = "ScoreReport";

    private DriveScore(String s) {
        super(s);
    }

    /**
     * Gives the lower camel-case word used in JSON keys, keeping inner capitals, e.g.
     * PHONEHANDLING gives phoneHandling, so a city key reads cityPhoneHandling.
     */
    private String indicatorToPrefix(Indicator i) {
        switch (i) {
            case TOTAL:
                return "total";
            case COOL:
                return "cool";
            case ALERT:
                return "alert";
            case ECO:
                return "eco";
            case ACCELERATION:
                return "acceleration";
            case DECELERATION:
                return "deceleration";
            case CORNERING:
                return "cornering";
            case JERK:
                return "jerk";
            case SWERVE:
                return "swerve";
            case PHONEHANDLING:
                return "phoneHandling";
            case SPEEDING:
                return "speeding";
        }
        return "";
    }

    /**
     * COMMON maps to an empty string, so common scores use the indicator word alone, with no scope
     * part in the key.
     */
    private String scopeToPrefix(Scope s) {
        switch (s) {
            case COMMON:
                return "";
            case CITY:
                return "city";
            case HIGHWAY:
                return "highway";
        }
        return "";
    }

    /**
     * Returns 0.0 when the built key is absent or not numeric; a null scope or indicator throws
     * NullPointerException from the enum switch.
     */
    public double Score(Scope scope, Indicator indicator, boolean last) {
        String pfx = scopeToPrefix(scope);

        // The scope is capitalised only when it follows the last prefix; with last false it starts
        // the key and stays lower case.
        if (last && pfx.length() > 0) {
            pfx = pfx.substring(0, 1).toUpperCase(Locale.US) + pfx.substring(1);
        }

        String ind = indicatorToPrefix(indicator);
        // The indicator is capitalised whenever anything precedes it: CITY, ECO, false gives
        // cityEco; COMMON, TOTAL, true gives lastTotal; COMMON, TOTAL, false leaves total.
        if (pfx.length() > 0 || last) {
            ind = ind.substring(0, 1).toUpperCase(Locale.US) + ind.substring(1);
        }

        // Key is built as [last][Scope][Indicator] in camel case
        return jsonObj.optDouble((last ? "last" : "") + pfx + ind, 0.0);
    }

    public String TripCategoryId() {
        // The category id is read as a string and defaults to "0", not an empty string.
        return jsonObj.optString("tripCategoryId", "0");
    }

    public double TripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("tripDistanceMetersWeeklySum", 0.0);
    }

    public String Week() {
        return jsonObj.optString("week", "");
    }

    public DriveScore(JSONObject data) {
        super(data);
    }

    public enum Scope { COMMON, CITY, HIGHWAY }

    public enum Indicator {
        TOTAL, COOL, ALERT, ECO, ACCELERATION, DECELERATION, CORNERING,
        JERK, SWERVE, PHONEHANDLING, SPEEDING
    }
}
