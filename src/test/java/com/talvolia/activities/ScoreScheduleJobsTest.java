/*
 * Signs into the app against a backend started once per class, then checks the score tab, the
 * weekly coach screens and the schedule screens by reading views and querying FleetManager. Before
 * each test the engine is destroyed, so the app starts its own engine fresh. Tests that switch
 * score.type in ConfigReader.properties put it back to default in a finally block, because those
 * properties outlive a test. Clicks go through tap and later, which let the main looper run so
 * posted work lands before the next assertion; sdk turns a FleetManager callback query into a
 * plain return value.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;

import com.mivaren.context.EngineManager;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Schedule;
import com.mivaren.context.ScheduleOverride;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gov.ca.dmv.testbuddy.R;

import start.AppHost;

/** Jobs B6, B7 and B10 from the first tab: score, weekly score, work schedules. */
@RunWith(RobolectricTestRunner.class)
public class ScoreScheduleJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started with the default seed; each test then passes its own seed to signIn through
        // scoreTab.
        AppHost.startBackend();
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    @Before
    public void newDevice() {
        newProcess();
    }

    /** A device whose engine has not run yet: a test run keeps the engine of the last test (Device clears the app's). */
    static void newProcess() {
        EngineManager.Destroy(RuntimeEnvironment.getApplication(), true, null);
    }

    /** The seed with a score report of this week and two weeks before, and the panic and coach buttons on. */
    static JSONObject scoreSeed() throws Exception {
        // Adds one score report to AppHost.seed(). Total 82 against lastTotal 79 shows (+3), and
        // alert 91 against lastAlert 93 shows 91 (-2). Cool 75 equals lastCool 75 and shows no
        // change.
        JSONObject seed = AppHost.seed();
        seed.put("scoreReports", new JSONArray().put(new JSONObject(
                "{\"current\": {\"week\": \"2026-W50\", \"total\": 82, \"cool\": 75, \"alert\": 91,"
                        + " \"lastTotal\": 79, \"lastCool\": 75, \"lastAlert\": 93},"
                        + " \"history\": [{\"week\": \"2026-W49\", \"total\": 79, \"cool\": 75, \"alert\": 93, \"speeding\": 64},"
                        + " {\"week\": \"2026-W48\", \"total\": 45, \"cool\": 38, \"alert\": 52, \"speeding\": 30}]}")));
        // Changes only the first client config; showFeed false is what makes the score tab the
        // first tab, as scoreTab asserts.
        JSONObject config = seed.getJSONArray("clientConfigs").getJSONObject(0);
        config.put("showPanicButton", true).put("showCoach", true).put("showFeed", false);
        return seed;
    }

    static String text(Activity activity, String id) {
        return ((TextView) AppHost.find(activity, id)).getText().toString();
    }

    static String message(Dialog dialog) {
        // Reads the platform's android.R.id.message view, where an AlertDialog puts its message
        // text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** Clicks what shows this text, or the nearest parent of it that takes clicks. */
    static void tap(View view, String text) {
        View found = find(view, text);
        assertTrue("no \"" + text + "\" in " + AppHost.texts(view), found != null);
        // Climbs while the view has no click listener and stops at the top when no parent takes
        // clicks, so rows whose listener sits on the row rather than on the label still get
        // clicked.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        // The condition never holds, so the call cannot end early on it; it gives the click's
        // posted work time on the looper, and its result is ignored.
        AppHost.waitFor(() -> false);
    }

    static View find(View view, String text) {
        // Only shown TextViews whose text is exactly equal match; hidden copies, such as a row's
        // hidden title, are skipped.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Searches depth-first with children in order, so the first match in layout order wins; a
        // view that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper on past the app's delayed posts (the score fetch waits a second). */
    static void later(int seconds) {
        // Moves the looper's clock forward by the given seconds and runs the delayed posts that
        // fall due in that span; later(2) covers the one-second score fetch delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.waitFor(() -> false);
    }

    /** The score tab: the first tab when the feed is off. */
    static Activity scoreTab(JSONObject seed) throws Exception {
        Activity score = AppHost.signIn(seed);
        // Fails at once if the first screen after sign-in is not ScoreActivity, for example when
        // the seed leaves the feed on.
        assertEquals(ScoreActivity.class, score.getClass());
        return score;
    }

    /** B6: the score tab fetches the SDK's report, shows it with last week's change, and sends a panic alert. */
    @Test
    public void scoreTabShowsTheReportAndSendsPanic() throws Exception {
        Activity score = scoreTab(scoreSeed());
        // Waits for the fetched report to show, and later(2) then lets the remaining delayed
        // updates finish.
        AppHost.waitFor(() -> "82".equals(text(score, "text_view_score_main")));
        later(2);

        assertEquals("82", text(score, "text_view_score_main"));
        assertEquals("(+3)", text(score, "text_view_score_main_diff"));
        assertEquals("75", text(score, "text_view_score_sub1_text"));
        // Alert 91 minus lastAlert 93 gives the (-2) suffix; sub1 has no suffix because cool and
        // lastCool are both 75.
        assertEquals("91 (-2)", text(score, "text_view_score_sub2_text"));
        // The bars hold the raw sub-scores, not the changes.
        assertEquals(75, ((ProgressBar) AppHost.find(score, "progress_bar_sub1")).getProgress());
        assertEquals(91, ((ProgressBar) AppHost.find(score, "progress_bar_sub2")).getProgress());

        assertTrue(AppHost.find(score, "image_button_alert").isShown());
        AppHost.find(score, "image_button_alert").performClick();
        // The alert button opens a confirmation; its positive button sends the alert, and a new
        // dialog then takes its place.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Compared by identity, so the wait ends as soon as any dialog other than the confirmation
        // is the latest.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals(score.getString(R.string.alert_sent), message(ShadowDialog.getLatestDialog()));
    }

    /** B7: the coach button opens the weekly scores of the cached report; a week opens its detail. */
    @Test
    public void coachShowsWeeksAndAWeeksDetail() throws Exception {
        Activity score = scoreTab(scoreSeed());
        AppHost.waitFor(() -> AppHost.find(score, "image_button_coach").isShown());
        AppHost.find(score, "image_button_coach").performClick();
        Activity weekly = AppHost.open(AppHost.next());
        assertEquals(WeeklyScoreActivity.class, weekly.getClass());
        List<String> rows = texts(weekly);
        // The weekly list shows the report's history weeks with their totals.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("2026-W49", "79", "2026-W48", "45")));

        tap(weekly.getWindow().getDecorView(), "2026-W48");
        Activity detail = AppHost.open(AppHost.next());
        assertEquals(WeekScoreDetailActivity.class, detail.getClass());
        List<String> lines = texts(detail);
        // The detail shows the chosen week's total 45 and speeding 30, along with both score_text
        // strings.
        assertTrue(lines.toString(), lines.containsAll(java.util.Arrays.asList("2026-W48", "45", "30",
                detail.getString(R.string.score_text_2), detail.getString(R.string.score_text_1))));
    }

    /** B6: with score.type accuscore the score comes from the backend's GET v1/me/accuscore, with the team's rank. */
    @Test
    public void accuscoreComesFromTheBackend() throws Exception {
        // Adds an accuscore entry to the backend's user record; the finally block removes it so
        // other tests do not see it.
        BackendServer.instance.users.get("dana@fleet.test").add("accuscore", com.google.gson.JsonParser.parseString(
                "[{\"teamName\": \"North depot\", \"score\": 88, \"distractedScore\": 92, \"aggressiveScore\": 84,"
                        + " \"rank\": 2, \"teamSize\": 9}]"));
        // ConfigReader.properties is static, so this must be reset in finally, or later tests
        // would run in accuscore mode.
        app.common.ConfigReader.properties.setProperty("score.type", "accuscore");
        try {
            Activity score = scoreTab(scoreSeed());
            AppHost.waitFor(() -> "88".equals(text(score, "text_view_score_main")));
            later(2);
            assertEquals("88", text(score, "text_view_score_main"));
            // In this mode sub1 is titled distracted_score and shows distractedScore 92, while
            // sub2 shows aggressiveScore 84.
            assertEquals(score.getString(R.string.distracted_score), text(score, "text_view_score_sub1_title"));
            assertEquals("92", text(score, "text_view_score_sub1_text"));
            assertEquals("84", text(score, "text_view_score_sub2_text"));
        } finally {
            app.common.ConfigReader.properties.setProperty("score.type", "default");
            BackendServer.instance.users.get("dana@fleet.test").remove("accuscore");
        }
    }

    /**
     * B6: with score.type lafarge the score is the SDK's IVMS weeks (lower is better) with the teams of the latest
     * week; with no stored trips the pager shows the driver challenge in place of the team pages.
     */
    @Test
    public void lafargeScoreComesFromTheIvmsWeeks() throws Exception {
        JSONObject seed = scoreSeed();
        seed.put("ivmsScoresPersonal", new JSONArray("[{\"week\": \"2026-W50\", \"distance\": 42000, \"total\": 18,"
                + " \"brake\": 12, \"acc\": 35, \"speed\": 60, \"fatigue\": 5}, {\"week\": \"2026-W49\","
                + " \"distance\": 30000, \"total\": 25, \"brake\": 20, \"acc\": 30, \"speed\": 40, \"fatigue\": 10}]"));
        seed.put("ivmsScoresGroup", new JSONArray("[{\"week\": \"2026-W50\", \"teamName\": \"North depot\","
                + " \"scoreMain\": 22, \"scoreSub1\": 14, \"scoreSub2\": 31, \"groupRank\": 2, \"groupSize\": 9,"
                + " \"orgId\": 3, \"orgName\": \"Fleet\"}]"));
        // Removing drives leaves no stored trips, so the pager shows the driver challenge instead
        // of the team pages.
        seed.remove("drives");
        app.common.ConfigReader.properties.setProperty("score.type", "lafarge");
        try {
            Activity score = scoreTab(seed);
            // IVMS scores are shown with two decimals: total 18 appears as 18.00.
            AppHost.waitFor(() -> "18.00".equals(text(score, "text_view_score_main")));
            later(2);
            assertEquals("18.00", text(score, "text_view_score_main"));
            // 18 minus the previous week's 25 gives (-7.00); in the same way brake 12 against 20
            // gives (-8.00), and acc 35 against 30 gives (+5.00).
            assertEquals("(-7.00)", text(score, "text_view_score_main_diff"));
            assertEquals(score.getString(R.string.HarshBrakes), text(score, "text_view_score_sub1_title"));
            assertEquals("12.00 (-8.00)", text(score, "text_view_score_sub1_text"));
            assertEquals("35.00 (+5.00)", text(score, "text_view_score_sub2_text"));
            List<String> shown = texts(score);
            assertTrue(shown.toString(), shown.contains("100 mi " + score.getString(R.string.driver_challenge_distance_remaining)));
            // The team name from the group scores must not appear, because the challenge replaces
            // the team pages.
            assertFalse(shown.contains("North depot"));
        } finally {
            app.common.ConfigReader.properties.setProperty("score.type", "default");
        }
    }

    /** B6: a lafarge driver with no IVMS week yet sees the no-score view, not an endless spinner. */
    @Test
    public void lafargeWithoutWeeksShowsNoScore() throws Exception {
        JSONObject seed = scoreSeed();
        // Only drives is removed and, unlike the test above, no IVMS weeks are added.
        seed.remove("drives");
        app.common.ConfigReader.properties.setProperty("score.type", "lafarge");
        try {
            Activity score = scoreTab(seed);
            View noScore = AppHost.find(score, "linear_layout_no_score");
            // Polls past the loading state; the assertion after it fails if the view never becomes
            // visible.
            AppHost.waitFor(() -> noScore.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, noScore.getVisibility());
        } finally {
            app.common.ConfigReader.properties.setProperty("score.type", "default");
        }
    }

    /** What the SDK stand-in answers to a query of the app's, once its answer has come back on the main looper. */
    static <T> T sdk(java.util.function.Consumer<QueryHandler<T>> query) {
        // Collects the callback's results; only the first one is returned.
        List<T> out = new ArrayList<>();
        query.accept(new QueryHandler<T>() {
            @Override
            public void Result(T result) {
                out.add(result);
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
        // The answer arrives on the main looper, so it is waited for rather than read straight
        // after the query.
        AppHost.waitFor(() -> !out.isEmpty());
        return out.get(0);
    }

    /** B10: an org member forces on duty from the duty strip: OverrideSchedule, and the strip says so. */
    @Test
    public void dutyStripForcesOnDuty() throws Exception {
        JSONObject seed = scoreSeed();
        // No work day, so the driver is off duty at any time of the run.
        JSONArray days = seed.getJSONArray("schedules").getJSONObject(0).getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            days.getJSONObject(i).put("active", false);
        }
        Activity score = scoreTab(seed);
        AppHost.waitFor(() -> AppHost.find(score, "on_duty_text_view").isShown());
        // The strip's text before the click, compared at the end to show that it changed.
        String before = text(score, "text_view");

        AppHost.find(score, "on_duty_text_view").performClick();
        // Polls the SDK until the override made by the click has been stored.
        AppHost.waitFor(() -> !sdk(FleetManager::GetScheduleOverrides).isEmpty());

        ArrayList<ScheduleOverride> overrides = sdk(FleetManager::GetScheduleOverrides);
        // Exactly one override means the click sent a single OverrideSchedule.
        assertEquals(1, overrides.size());
        assertEquals(7, overrides.get(0).OrgId());
        assertEquals("SCHEDULE_STATE_FORCE_ON_DUTY", overrides.get(0).Type());
        assertTrue(AppHost.find(score, "on_off_toggle_button").isSelected());
        assertTrue(before + " -> " + text(score, "text_view"), !before.equals(text(score, "text_view")));
    }

    static int activeDays(Schedule schedule) {
        // Counts the days whose Active() is true; a schedule with five working weekdays gives 5.
        int n = 0;
        for (Schedule.Day day : schedule.Days()) {
            n += day.Active() ? 1 : 0;
        }
        return n;
    }

    static Schedule schedule(int orgId) {
        // Fetches all schedules afresh through sdk on every call, so repeated calls inside waitFor
        // see the latest state; it returns null when the org has no schedule.
        for (Schedule schedule : sdk(FleetManager::GetSchedules)) {
            if (schedule.OrgId() == orgId) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * B10: Settings > Schedules lists the org's schedule once; its work hours open ScheduleActivity, where a weekday
     * switched on is sent with SetSchedule, and the org's suggested hours are applied.
     */
    @Test
    public void schedulesFromSettingsEditAndApplySuggestion() throws Exception {
        Activity score = scoreTab(scoreSeed());
        AppHost.find(score, "layout_settings").performClick();
        Activity settings = AppHost.open(AppHost.next());
        tap(settings.getWindow().getDecorView(), settings.getString(R.string.Schedules));
        Activity schedules = AppHost.open(AppHost.next());
        assertEquals(SchedulesActivity.class, schedules.getClass());
        AppHost.waitFor(() -> AppHost.find(schedules, "current_work_hours_layout") != null);
        // The condition never holds, which lets the list finish filling before its children are
        // counted.
        AppHost.waitFor(() -> false);
        // One child means the org's schedule is listed once and not repeated.
        assertEquals(1, ((ViewGroup) AppHost.find(schedules, "tl_scrollable_linear_layout")).getChildCount());

        AppHost.find(schedules, "current_work_hours_layout").performClick();
        Activity schedule = AppHost.open(AppHost.next());
        assertEquals(ScheduleActivity.class, schedule.getClass());
        assertTrue(texts(schedule).toString(), texts(schedule).contains("Bayline Freight"));
        // The seeded schedule starts with 5 active days; switching Sunday on raises the count to
        // 6.
        assertEquals(5, activeDays(schedule(7)));

        AppHost.find(schedule, "sun_check_box").performClick();
        AppHost.waitFor(() -> activeDays(schedule(7)) == 6);
        assertEquals(6, activeDays(schedule(7)));

        AppHost.find(schedule, "button_apply_suggested").performClick();
        // Day index 2 is polled as a sign that the suggestion has been stored; every day is then
        // checked.
        AppHost.waitFor(() -> schedule(7).Days().get(2).StartMinutes() == 450);
        for (Schedule.Day day : schedule(7).Days()) {
            assertEquals(450, day.StartMinutes());
            assertEquals(990, day.EndMinutes());
        }
        // After the suggestion the count is back to 5, so the Sunday switched on above is not
        // kept.
        assertEquals(5, activeDays(schedule(7)));
    }
}
