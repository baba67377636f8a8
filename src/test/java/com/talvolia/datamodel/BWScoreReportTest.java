/*
 * Checks BWScoreReport for both report types: the main and sub score texts, the change against
 * last week, whether a zero score is hidden, and the weekly history and team rows. Each report is
 * serialized and deserialized before it is checked, so the getters read the restored copy.
 * Deserializing returns null for text that is not JSON and for JSON without report data.
 */
package com.talvolia.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivaren.context.DrivingScoreReport;
import com.mivaren.context.IvmsScoreGroup;
import com.mivaren.context.IvmsScorePersonal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BWScoreReportTest {

    @Test
    public void defaultReportKeepsScoresChangesAndHistoryThroughTheCache() throws Exception {
        // The default report is made from an SDK DrivingScoreReport with the current week and one
        // history week, then sent through serialize and deserialize.
        BWScoreReport report = BWScoreReport.deserialize(new BWScoreReport(new DrivingScoreReport(new JSONObject(
                "{\"current\": {\"week\": \"2024-W02\", \"total\": 81.6, \"lastTotal\": 78, \"cool\": 70, \"lastCool\": 72,"
                        + " \"alert\": 90, \"lastAlert\": 90},"
                        + " \"history\": [{\"week\": \"2024-W01\", \"total\": 78, \"cool\": 72, \"alert\": 90, \"speeding\": 55}]}")))
                .serialize());

        // A total of 81.6 shows as "81", cut off rather than rounded, and its rate is 81.6 / 100 =
        // 0.816.
        assertEquals("81", report.getScoreMainText());
        assertEquals(0.816f, report.getScoreMainRate(), 0.001);
        // The change text drops the fraction: 81.6 − 78 shows "+3", cool 70 − 72 shows "-2", and
        // the unchanged alert score shows "".
        assertEquals("+3", report.getScoreMainProgressText());
        assertEquals("-2", report.getScoreSub1ProgressText());
        assertEquals("", report.getScoreSub2ProgressText());
        assertTrue(report.getHideScoreWhenZero());

        BWScorePersonal week = report.getBwScorePersonalHistory().get(0);
        assertEquals("2024-W01", week.getScoreRawWeek());
        // History weeks map main, sub 1 and sub 2 to total, cool and alert; other scores such as
        // speeding are reached by their ScoreTypeDefault ordinal.
        assertEquals(78, week.getScoreValue(week.getScoreMainIndex()), 0);
        assertEquals(72, week.getScoreValue(week.getScoreSub1Index()), 0);
        assertEquals(90, week.getScoreValue(week.getScoreSub2Index()), 0);
        assertEquals(55, week.getScoreValue(BWScorePersonalDefault.ScoreTypeDefault.SPEED.ordinal()), 0);

        // without a score for last week there is no change to show
        BWScoreReport first = new BWScoreReport(new DrivingScoreReport(new JSONObject("{\"current\": {\"total\": 60}}")));
        assertEquals("", first.getScoreMainProgressText());
        assertTrue(first.getBwScorePersonalHistory().isEmpty());
    }

    @Test
    public void lafargeReportTakesTheNewestWeekAndTheTeams() throws Exception {
        // The weeks come newest first, so W2 is the current week and W1 the one it is compared
        // with.
        ArrayList<ScoreReportLafargePersonal> weeks = new ArrayList<>(Arrays.asList(
                new ScoreReportLafargePersonal(new IvmsScorePersonal(new JSONObject(
                        "{\"week\": \"W2\", \"distance\": 1200, \"total\": 1.5, \"brake\": 0.5, \"acc\": 0.25}"))),
                new ScoreReportLafargePersonal(new IvmsScorePersonal(new JSONObject(
                        "{\"week\": \"W1\", \"distance\": 900, \"total\": 2.0, \"brake\": 0.5, \"acc\": 0}")))));
        ArrayList<ScoreReportLafargeGroup> teams = new ArrayList<>(Arrays.asList(new ScoreReportLafargeGroup(
                new IvmsScoreGroup(new JSONObject("{\"teamName\": \"North\", \"scoreMain\": 3.25, \"groupRank\": 2,"
                        + " \"groupSize\": 9, \"orgId\": 7, \"orgName\": \"Acme\"}")))));

        BWScoreReport report = BWScoreReport.deserialize(new BWScoreReport(weeks, teams).serialize());

        // Both sides go through String.format with the default locale, so the decimal separator
        // matches; the change is 1.5 − 2.0 = −0.5 with an explicit sign.
        assertEquals(String.format("%1.2f", 1.5f), report.getScoreMainText());
        assertEquals(String.format("%+1.2f", -0.5f), report.getScoreMainProgressText());
        assertEquals("", report.getScoreSub1ProgressText());
        // lower is better, so 0 is a score to show
        assertFalse(report.getHideScoreWhenZero());
        assertEquals("W2", report.getBwScorePersonalHistory().get(0).getScoreRawWeek());
        // In this type's history, index 0 is the week's distance, 1200.
        assertEquals(1200f, report.getBwScorePersonalHistory().get(0).getScoreValue(0), 0);
        BWScoreGroup team = report.getBwScoreGroup().get(0);
        assertEquals("North", team.getTeamName());
        assertEquals(2, team.getGroupRank());
        assertEquals(7, team.getOrgId());

        assertNull(BWScoreReport.deserialize("{\"type\": \"DEFAULT\"}"));
        assertNull(BWScoreReport.deserialize("not json"));
    }
}
