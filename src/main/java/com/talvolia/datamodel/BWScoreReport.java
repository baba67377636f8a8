/*
 * Builds a report of one of three kinds, each from its own source, and reduces all of them to one
 * form: the current main and two sub scores, optional last-week scores, the weekly personal
 * history and the team groups. The display getters read only that form, and progressText compares
 * current with previous. serialize writes the form to JSON and deserialize rebuilds it, recreating
 * history weeks by kind from their values in score-index order.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.DriveScore;
import com.mivaren.context.DrivingScoreReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's driving score: the current main and two sub scores with their change since the week
 * before, the weekly history and the team scores. It is cached as the JSON of serialize.
 *
 * DEFAULT reports come from the SDK's drive score (main total, sub 1 handling, sub 2 focus),
 * LAFARGE from the IVMS scores (total, harsh brakes, harsh accelerations; lower is better),
 * ACCUSCORE from the backend's score (total, distracted, aggressive).
 */
public class BWScoreReport {
    private BWScoreReportType reportType;
    /**
     * Current scores, with rank and team for an ACCUSCORE report.
     */
    private BWScoreGroup current;
    /**
     * Last week's scores, or null when there is no earlier week.
     */
    private float[] previous;
    /**
     * True for the DEFAULT and ACCUSCORE kinds, where 0 means no score; LAFARGE keeps the default
     * false.
     */
    private boolean hideScoreWhenZero;
    /**
     * Newest week first for LAFARGE, since current and previous are read from indices 0 and 1.
     */
    private ArrayList<BWScorePersonal> bwScorePersonalHistory = new ArrayList<>();
    private List<BWScoreGroup> bwScoreGroup = new ArrayList<>();

    /**
     * Used only by deserialize, which sets every field itself.
     */
    private BWScoreReport() {
    }

    /**
     * A DEFAULT report. The scores of a week with no drives are 0, so such a score is hidden.
     */
    public BWScoreReport(DrivingScoreReport report) {
        reportType = BWScoreReportType.DEFAULT;
        hideScoreWhenZero = true;
        DriveScore score = report.Current();
        // COOL is sub 1 and ALERT is sub 2; team, rank, size and organization stay blank for a
        // personal report.
        current = new BWScoreGroup(reportType, "", score(score, DriveScore.Indicator.TOTAL, false),
                score(score, DriveScore.Indicator.COOL, false), score(score, DriveScore.Indicator.ALERT, false), 0, 0, 0, "");
        // The same indicators with the flag set fill the previous scores.
        float[] last = {score(score, DriveScore.Indicator.TOTAL, true),
                score(score, DriveScore.Indicator.COOL, true), score(score, DriveScore.Indicator.ALERT, true)};
        // the SDK gives 0 for a week it has no score of
        if (last[0] != 0 || last[1] != 0 || last[2] != 0) {
            previous = last;
        }
        for (DriveScore week : report.History()) {
            // Scores are truncated to int, and ALERT is passed before COOL, the order the history
            // constructor takes, as personal() also does.
            bwScorePersonalHistory.add(new BWScorePersonalDefault(reportType, week.Week(),
                    (int) score(week, DriveScore.Indicator.TOTAL, false),
                    (int) score(week, DriveScore.Indicator.ALERT, false),
                    (int) score(week, DriveScore.Indicator.COOL, false),
                    (int) score(week, DriveScore.Indicator.ECO, false),
                    (int) score(week, DriveScore.Indicator.ACCELERATION, false),
                    (int) score(week, DriveScore.Indicator.DECELERATION, false),
                    (int) score(week, DriveScore.Indicator.CORNERING, false),
                    (int) score(week, DriveScore.Indicator.JERK, false),
                    (int) score(week, DriveScore.Indicator.SWERVE, false),
                    (int) score(week, DriveScore.Indicator.PHONEHANDLING, false),
                    (int) score(week, DriveScore.Indicator.SPEEDING, false)));
        }
    }

    /**
     * A LAFARGE report: weeks newest first, and the teams' scores for the newest week. A score of
     * 0 is the best one and is shown.
     */
    public BWScoreReport(List<ScoreReportLafargePersonal> weeks, ArrayList<ScoreReportLafargeGroup> groups) {
        reportType = BWScoreReportType.LAFARGE;
        for (ScoreReportLafargePersonal week : weeks) {
            // Each week is turned into its history form first, so current and previous read back
            // from that list.
            bwScorePersonalHistory.add(week.toScorePersonal());
        }
        // An empty list gives zero scores through weekScores and leaves previous null.
        float[] now = weekScores(0);
        current = new BWScoreGroup(reportType, "", now[0], now[1], now[2], 0, 0, 0, "");
        // Only a second week gives a change to show.
        if (bwScorePersonalHistory.size() > 1) {
            previous = weekScores(1);
        }
        for (ScoreReportLafargeGroup group : groups) {
            bwScoreGroup.add(group.toScoreGroup());
        }
    }

    /**
     * An ACCUSCORE report: last week's score of the user, with the rank among the drivers.
     */
    public BWScoreReport(ScoreReportAccuscore score) {
        reportType = BWScoreReportType.ACCUSCORE;
        hideScoreWhenZero = true;
        // A null team name is stored as empty, so serialize keeps the key that group() reads back.
        current = new BWScoreGroup(reportType, score.getTeamName() == null ? "" : score.getTeamName(),
                score.getScore(), score.getDistractedScore(), score.getAggressiveScore(),
                score.getRank(), score.getTeamSize(), 0, "");
        // The user's own row also heads the team list; previous stays null, so the progress texts
        // are empty.
        bwScoreGroup.add(current);
    }

    private static float score(DriveScore score, DriveScore.Indicator indicator, boolean last) {
        // Always the COMMON scope; the last flag is passed through unchanged.
        return (float) score.Score(DriveScore.Scope.COMMON, indicator, last);
    }

    /**
     * Main, sub 1 and sub 2 of a history week; zeros when there is no such week.
     */
    private float[] weekScores(int index) {
        // A new float[3] holds three zeros, which is the result for an index past the end.
        if (index >= bwScorePersonalHistory.size()) {
            return new float[3];
        }
        BWScorePersonal week = bwScorePersonalHistory.get(index);
        return new float[]{week.getScoreValue(week.getScoreMainIndex()),
                week.getScoreValue(week.getScoreSub1Index()), week.getScoreValue(week.getScoreSub2Index())};
    }

    // ---- names, rates and texts

    public static String getScoreMainName(Context context, BWScoreReportType reportType) {
        // A throwaway group of that kind supplies the name, so no report is needed.
        return new BWScoreGroup(reportType).getScoreMainName(context);
    }

    public static String getScoreSub1Name(Context context, BWScoreReportType reportType) {
        return new BWScoreGroup(reportType).getScoreSub1Name(context);
    }

    public static String getScoreSub2Name(Context context, BWScoreReportType reportType) {
        return new BWScoreGroup(reportType).getScoreSub2Name(context);
    }

    public String getScoreSub1Name(Context context) {
        return current.getScoreSub1Name(context);
    }

    public String getScoreSub2Name(Context context) {
        return current.getScoreSub2Name(context);
    }

    /** The score as a fraction of the 0 to 100 scale, as the gauge and the bars take it. */
    public float getScoreMainRate() {
        // Float division: a main score of 85 gives 0.85.
        return current.getScoreMain() / 100;
    }

    public float getScoreSub1Rate() {
        return current.getScoreSub1() / 100;
    }

    public float getScoreSub2Rate() {
        return current.getScoreSub2() / 100;
    }

    public String getScoreMainText() {
        return current.getScoreMainText();
    }

    public String getScoreSub1Text() {
        return current.getScoreSub1Text();
    }

    public String getScoreSub2Text() {
        return current.getScoreSub2Text();
    }

    public String getScoreMainProgressText() {
        return progressText(0, current.getScoreMain());
    }

    public String getScoreSub1ProgressText() {
        return progressText(1, current.getScoreSub1());
    }

    public String getScoreSub2ProgressText() {
        return progressText(2, current.getScoreSub2());
    }

    /**
     * The change since last week, signed in the form of the score's text: "+3", "-2" ("+0.25" for
     * LAFARGE); empty without a week before or without a change.
     */
    private String progressText(int index, float now) {
        if (previous == null) {
            return "";
        }
        float diff = now - previous[index];
        if (reportType == BWScoreReportType.LAFARGE) {
            // For example, now 1.50 and previous 1.25 give "+0.25"; a change under half a
            // hundredth rounds to 0 and shows nothing, and the decimal mark follows the device
            // locale.
            String text = String.format(Locale.getDefault(), "%+1.2f", diff);
            return Math.round(diff * 100) == 0 ? "" : text;
        }
        // Both scores are truncated first: now 72.9 and previous 70.1 give 72 - 70 = 2, shown as
        // "+2"; a drop carries its own minus sign.
        int steps = (int) now - (int) previous[index];
        return steps == 0 ? "" : (steps > 0 ? "+" : "") + steps;
    }

    // ---- accessors

    public List<BWScoreGroup> getBwScoreGroup() {
        // These return the live lists, so a caller's changes change the report.
        return bwScoreGroup;
    }

    public ArrayList<BWScorePersonal> getBwScorePersonalHistory() {
        return bwScorePersonalHistory;
    }

    public boolean getHideScoreWhenZero() {
        return hideScoreWhenZero;
    }

    // ---- cache form

    public String serialize() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", reportType.name());
            json.put("hideScoreWhenZero", hideScoreWhenZero);
            json.put("current", groupJson(current));
            if (previous != null) {
                // Written in main, sub 1, sub 2 order, since deserialize reads indices 0 to 2 in
                // that order.
                json.put("previous", new JSONArray().put(previous[0]).put(previous[1]).put(previous[2]));
            }
            JSONArray history = new JSONArray();
            for (BWScorePersonal week : bwScorePersonalHistory) {
                JSONArray values = new JSONArray();
                // Every score of the week is written in index order, which personal() relies on to
                // rebuild the week.
                for (int i = 0; i < week.getScoreCount(); i++) {
                    values.put(week.getScoreValue(i));
                }
                // org.json drops a null week from the JSON, which is why deserialize reads it with
                // optString and a null default.
                history.put(new JSONObject().put("week", week.getScoreRawWeek()).put("values", values));
            }
            json.put("history", history);
            JSONArray groups = new JSONArray();
            for (BWScoreGroup group : bwScoreGroup) {
                // For ACCUSCORE, the current group is written a second time here; deserialize
                // turns the two into separate but equal objects.
                groups.put(groupJson(group));
            }
            json.put("groups", groups);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The report of serialize's JSON; null for anything else.
     */
    public static BWScoreReport deserialize(String serialized) {
        try {
            JSONObject json = new JSONObject(serialized);
            BWScoreReport report = new BWScoreReport();
            // An unknown type name makes valueOf throw IllegalArgumentException, so the method
            // returns null.
            report.reportType = BWScoreReportType.valueOf(json.getString("type"));
            report.hideScoreWhenZero = json.getBoolean("hideScoreWhenZero");
            report.current = report.group(json.getJSONObject("current"));
            // Absent for a report without an earlier week, so it is read optionally and previous
            // stays null.
            JSONArray previous = json.optJSONArray("previous");
            if (previous != null) {
                report.previous = new float[]{(float) previous.getDouble(0), (float) previous.getDouble(1),
                        (float) previous.getDouble(2)};
            }
            JSONArray history = json.getJSONArray("history");
            for (int i = 0; i < history.length(); i++) {
                JSONObject week = history.getJSONObject(i);
                // Relies on reportType having been set above, since personal() chooses the week's
                // class by it.
                report.bwScorePersonalHistory.add(report.personal(week.optString("week", null), week.getJSONArray("values")));
            }
            JSONArray groups = json.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                report.bwScoreGroup.add(report.group(groups.getJSONObject(i)));
            }
            return report;
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            // Missing or mistyped keys and unknown type names all end here, so the caller gets
            // null instead of an exception.
            return null;
        }
    }

    private static JSONObject groupJson(BWScoreGroup group) throws JSONException {
        // The keys match those that group() reads, and every one is required on the way back.
        return new JSONObject().put("teamName", group.getTeamName()).put("scoreMain", group.getScoreMain())
                .put("scoreSub1", group.getScoreSub1()).put("scoreSub2", group.getScoreSub2())
                .put("groupRank", group.getGroupRank()).put("groupSize", group.getGroupSize())
                .put("orgId", group.getOrgId()).put("orgName", group.getOrgName());
    }

    private BWScoreGroup group(JSONObject json) throws JSONException {
        return new BWScoreGroup(reportType, json.getString("teamName"), (float) json.getDouble("scoreMain"),
                (float) json.getDouble("scoreSub1"), (float) json.getDouble("scoreSub2"), json.getInt("groupRank"),
                json.getInt("groupSize"), json.getInt("orgId"), json.getString("orgName"));
    }

    /**
     * A history week from its values in the order of its kind's score index.
     */
    private BWScorePersonal personal(String week, JSONArray values) throws JSONException {
        float[] v = new float[values.length()];
        for (int i = 0; i < v.length; i++) {
            v[i] = (float) values.getDouble(i);
        }
        if (reportType == BWScoreReportType.LAFARGE) {
            // DISTANCE, TOTAL, BRAKE, ACC, SPEED, FATIGUE
            return new BWScorePersonalLafarge(reportType, week, null, v[0], v[1], v[2], v[3], v[4], v[5]);
        }
        // TOTAL, HANDLING, FOCUS, ECO, ACC, BRAKE, CORN, JERK, SWERVE, PHONE, SPEED; the
        // constructor takes focus before handling
        return new BWScorePersonalDefault(reportType, week, (int) v[0], (int) v[2], (int) v[1], (int) v[3],
                (int) v[4], (int) v[5], (int) v[6], (int) v[7], (int) v[8], (int) v[9], (int) v[10]);
    }
}
