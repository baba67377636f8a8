/*
 * Parses the config text once into a JSONObject and answers each getter by reading one key from
 * it. Plain flags use flag(key); per-id flags use flag(key, id), which accepts either a boolean or
 * an array of ids; flagForAny asks whether an array has any entry at all. Nothing is cached beyond
 * the parsed object, so each call reads the JSON again.
 */
package com.talvolia.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app settings an organization pushes (the SDK's ClientConfig, cached as its JSON). Each flag
 * is a key of that JSON named as its method ("showTrips": true). A flag that is missing or not a
 * boolean is off. Flags taken per organization or per schedule type (showVinScan, showLeaveFleet,
 * showSchedule) may also be a list of the ids they are on for ("showVinScan": [12, 40]).
 */
public class BWClientConfig {
    private final JSONObject json;

    /**
     * Text that is not a JSON object gives a config with every flag off.
     */
    public BWClientConfig(String serialized) {
        JSONObject parsed;
        try {
            // Invalid text falls back to an empty object, so every getter returns false instead of
            // throwing.
            parsed = new JSONObject(serialized);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    private boolean flag(String key) {
        // optBoolean returns the false default when the key is missing.
        return json.optBoolean(key, false);
    }

    /**
     * On when the flag is true, or a list holding id.
     */
    private boolean flag(String key, int id) {
        JSONArray ids = json.optJSONArray(key);
        // optJSONArray gives null when the value is not an array, so a plain boolean is read the
        // usual way; true then means on for every id.
        if (ids == null) {
            return flag(key);
        }
        for (int i = 0; i < ids.length(); i++) {
            // Entries that are not numbers read as Integer.MIN_VALUE and so match no real id. With
            // "showVinScan": [12, 40], id 40 returns true and id 7 reaches the end and returns
            // false.
            if (ids.optInt(i, Integer.MIN_VALUE) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * On when the flag is true, or a list holding any id.
     */
    private boolean flagForAny(String key) {
        JSONArray ids = json.optJSONArray(key);
        // An empty array counts as off for everything: "showVinScan": [] makes showVinScan()
        // false, and [12] makes it true.
        return ids != null ? ids.length() > 0 : flag(key);
    }

    public boolean allowAccountEditing() {
        return flag("allowAccountEditing");
    }

    public boolean allowOffDutyTracking() {
        return flag("allowOffDutyTracking");
    }

    public boolean showAnnouncements() {
        return flag("showAnnouncements");
    }

    public boolean showChat() {
        return flag("showChat");
    }

    public boolean showCoach() {
        return flag("showCoach");
    }

    public boolean showContact() {
        return flag("showContact");
    }

    public boolean showFeed() {
        return flag("showFeed");
    }

    public boolean showJobs() {
        return flag("showJobs");
    }

    public boolean showJoinFleet() {
        return flag("showJoinFleet");
    }

    public boolean showJourneys() {
        return flag("showJourneys");
    }

    /**
     * Per-organization: true, or an array holding orgId.
     */
    public boolean showLeaveFleet(int orgId) {
        return flag("showLeaveFleet", orgId);
    }

    public boolean showLogout() {
        return flag("showLogout");
    }

    public boolean showPanicButton() {
        return flag("showPanicButton");
    }

    public boolean showPassengerButton() {
        return flag("showPassengerButton");
    }

    public boolean showRateApp() {
        return flag("showRateApp");
    }

    /**
     * Keyed by schedule type, not organization: true, or an array holding the type.
     */
    public boolean showSchedule(int type) {
        return flag("showSchedule", type);
    }

    public boolean showSchedules() {
        return flag("showSchedules");
    }

    public boolean showScores() {
        return flag("showScores");
    }

    public boolean showShareApp() {
        return flag("showShareApp");
    }

    public boolean showStatus() {
        return flag("showStatus");
    }

    public boolean showStatusMileage() {
        return flag("showStatusMileage");
    }

    public boolean showStatusPanic() {
        return flag("showStatusPanic");
    }

    public boolean showTripDetail() {
        return flag("showTripDetail");
    }

    public boolean showTripEvents() {
        return flag("showTripEvents");
    }

    public boolean showTripRecordingSettings() {
        return flag("showTripRecordingSettings");
    }

    public boolean showTripScore() {
        return flag("showTripScore");
    }

    public boolean showTrips() {
        return flag("showTrips");
    }

    /**
     * On for adding vehicles at all: true, or a list of at least one organization.
     */
    public boolean showVinScan() {
        // Unlike the per-organization form, this needs no id, so one listed organization is enough
        // to turn it on.
        return flagForAny("showVinScan");
    }

    /**
     * With "showVinScan": [12, 40], orgId 12 returns true while orgId 3 returns false.
     */
    public boolean showVinScan(int orgId) {
        return flag("showVinScan", orgId);
    }
}
