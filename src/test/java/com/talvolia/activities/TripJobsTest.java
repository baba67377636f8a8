/*
 * Drives the trips, status and collector screens end to end under Robolectric. Each test signs in
 * against a backend that is started once for the class, taps a tab through AppHost, and then
 * checks two things: the texts of the laid-out screen and the drive records the SDK returns
 * through ActivityManager. Before each test the engine is destroyed, so every test starts as a
 * fresh device. The static helpers lay the window out at a fixed phone size before reading texts
 * or clicking, because list rows exist only after layout.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.MonitoringModeManager;
import app.service.ServiceFactory;
import app.service.TripService;

import backend.BackendServer;

import com.mivaren.context.ActivityManager;
import com.mivaren.context.ActivityRate;
import com.mivaren.context.Drive;
import com.mivaren.context.EngineManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.SdkSeed;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import gov.ca.dmv.testbuddy.R;

import start.AppHost;

/** Jobs B1 to B5, B8 and B9 from the first tab: trips, trip cards and detail, tags, manual trips, status, collector. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /**
     * Id of the drive in the default seed. The detail test expects it as the KEY_TRIP_ID extra,
     * and the tag tests read the trip back by it from both the SDK and the local database.
     */
    static final String SEED_DRIVE = "9b1d2e34-5c6f-4a7b-8d9e-0f1a2b3c4d5e";

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    /** A new device: no engine of the last test's app (Device clears the app's own statics). */
    @Before
    public void newProcess() {
        // Runs before each test, so a drive or manual trip left running by the previous test
        // cannot show up as an extra card or active drive in this one.
        EngineManager.Destroy(RuntimeEnvironment.getApplication(), true, null);
    }

    /** Signs in, then taps a tab of the tab bar and opens the screen it asks for. */
    static Activity tab(JSONObject seed, String tab) throws Exception {
        // The click on the tab queues an intent without starting a screen. AppHost.next takes that
        // intent and AppHost.open starts it, so the returned activity is the tab's screen, not the
        // first one.
        Activity first = AppHost.signIn(seed);
        AppHost.find(first, tab).performClick();
        return AppHost.open(AppHost.next());
    }

    static JSONObject config(JSONObject seed) throws Exception {
        // The first client config in the seed. Tests change its flags here before signing in, so
        // the app reads the changed config at sign-in.
        return seed.getJSONArray("clientConfigs").getJSONObject(0);
    }

    /** The texts on screen, laid out on a phone-sized window so that lists have their rows. */
    static List<String> texts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures at exactly 1080 by 1920 and lays out, because a ListView creates its row views
        // only during layout. Without this the card texts and row buttons would be missing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return AppHost.texts(decor);
    }

    static boolean shows(Activity activity, String... lines) {
        // True only if every given line appears as a whole text somewhere on screen. Order and any
        // extra texts do not matter.
        return texts(activity).containsAll(Arrays.asList(lines));
    }

    /** The text after a row's title. */
    static String row(Activity activity, int title) {
        return row(activity, activity.getString(title));
    }

    static String row(Activity activity, String title) {
        List<String> all = texts(activity);
        // Takes the text right after the first match of the title. If the title is absent, indexOf
        // gives -1 and the first text on screen comes back, so a missing row shows as a wrong
        // value in the assertion.
        return all.get(all.indexOf(title) + 1);
    }

    /** Clicks the first shown view of this id on the laid-out screen. */
    static void click(Activity activity, String id) {
        // Lays out first, so views inside list rows exist and isShown reflects the current layout
        // before the lookup.
        texts(activity);
        View view = AppHost.find(activity, id);
        assertTrue(id + " shown", view != null && view.isShown());
        view.performClick();
        // The condition never holds, so waitFor waits its whole time, which lets the work queued
        // by the click finish before the next assertion.
        AppHost.waitFor(() -> false);
    }

    /** Taps what shows this text on the laid-out screen, or its nearest parent that takes clicks. */
    static void tap(Activity activity, String text) {
        texts(activity);
        // Lays out first for the same reason as click, then matches by text through the shared tap
        // helper.
        ScoreScheduleJobsTest.tap(activity.getWindow().getDecorView(), text);
    }

    /** A person pulls the trip list down. */
    static void pullToRefresh(Activity trips) throws Exception {
        // Calls the listener that a real pull gesture ends in, reading it by reflection from the
        // private mListener field. The spinner animation is skipped.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) AppHost.find(trips, "refresh_trips_swipe");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static int cards(Activity trips) {
        ListView list = (ListView) AppHost.find(trips, "list_view_trips");
        // Subtracts header views from the adapter count, so only trip cards are counted and a
        // header is not taken for one.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    static void choose(int itemId) {
        // Uses the most recently opened popup menu, so this must follow the click that opened it.
        // The item is passed straight to the menu's click listener instead of being touched.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(itemId);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        AppHost.waitFor(() -> false);
    }

    /** The drive as the SDK stand-in holds it. */
    static Drive sdkDrive(String id) {
        // Asks for up to 100 drives from the epoch until now and keeps only those whose id
        // matches. OnFail adds nothing, so on failure waitFor runs out and found.get(0) throws.
        List<Drive> found = new ArrayList<>();
        ActivityManager.GetDrives(new Date(0), new Date(), 100, new QueryHandler<ArrayList<Drive>>() {
            @Override
            public void Result(ArrayList<Drive> drives) {
                for (Drive drive : drives) {
                    if (drive.Id().toString().equals(id)) {
                        found.add(drive);
                    }
                }
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
        AppHost.waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    static TripService tripService() {
        // Looks up the service registered under 16 and casts it to TripService. The tag tests read
        // the locally stored trip through its database.
        return (TripService) ServiceFactory.instance.getService(16);
    }

    /** B1, B2: the trips tab shows the stored drive's card; a refresh drops what the SDK lost, then adds the sample. */
    @Test
    public void tripsTabListsTheDriveAndRefreshes() throws Exception {
        Activity trips = tab(AppHost.seed(), "layout_trips");
        assertEquals(TripsActivity.class, trips.getClass());
        // Waits for the single seed card. Its distance, duration, visibility, duty state and both
        // street names must then all be on screen.
        AppHost.waitFor(() -> cards(trips) == 1);
        assertTrue(texts(trips).toString(), shows(trips, "11.3 mi", "30:00", "Visible to: Bayline Freight",
                trips.getString(R.string.on_duty), "Market St, San Francisco", "Broadway, Oakland"));

        // Empties what the SDK holds, so the following refresh finds the stored drive gone on the
        // SDK side.
        SdkSeed.reset();
        pullToRefresh(trips);
        // The sample drive layout showing is the sign that the refresh has finished.
        AppHost.waitFor(() -> AppHost.find(trips, "sample_drive_layout") != null
                && AppHost.find(trips, "sample_drive_layout").isShown());
        assertEquals(1, cards(trips));
        // One card is still counted after the refresh, but the seed drive's start street is gone
        // from the screen.
        assertFalse(texts(trips).contains("Market St, San Francisco"));
        assertTrue(AppHost.find(trips, "sample_drive_layout").isShown());
    }

    /**
     * B3, B2: the card's map opens the trip's detail, which asks the SDK for its score (none yet: no score row);
     * with an event id, once scored, the detail shows the score and only that event, without the event counts.
     */
    @Test
    public void cardMapOpensTheDetailWithItsScore() throws Exception {
        JSONObject seed = AppHost.seed();
        Activity trips = tab(seed, "layout_trips");
        AppHost.waitFor(() -> cards(trips) == 1);
        // The intent that the map click starts must carry the seed drive's id as KEY_TRIP_ID.
        click(trips, "map_layout");
        Intent detail = AppHost.next();
        assertEquals(SEED_DRIVE, detail.getStringExtra("KEY_TRIP_ID"));

        Activity details = AppHost.open(detail);
        assertEquals(TripDetailsActivity.class, details.getClass());
        AppHost.waitFor(() -> texts(details).contains("11.3 mi"));
        assertTrue(texts(details).toString(), shows(details, details.getString(R.string.trip_details), "11.3 mi"));
        // The SDK has no score for the drive yet, so the score section is hidden while the events
        // section shows.
        assertFalse(AppHost.find(details, "score_layout").isShown());
        assertTrue(AppHost.find(details, "events_layout").isShown());

        // Adds the seed drive to the SDK again, this time with total, cool and alert scores of 87,
        // 80 and 91, which the next detail must show.
        SdkSeed.addDrive(seed.getJSONArray("drives").getJSONObject(0)
                .put("score", new JSONObject("{\"total\": 87, \"cool\": 80, \"alert\": 91}")));
        // A new detail activity from the same intent with event id 340 makes a fresh SDK query, so
        // the score added above is read.
        Activity event = AppHost.open(new Intent(detail).putExtra("KEY_EVENT_ID", 340L));
        AppHost.waitFor(() -> texts(event).contains("87"));
        assertTrue(texts(event).toString(), shows(event, "11.3 mi", "87", "80", "91"));
        assertFalse(AppHost.find(event, "events_layout").isShown());
    }

    /** B4: the card's tag menu saves the tag locally and in the SDK; a tag the SDK refuses is rolled back. */
    @Test
    public void tagMenuTagsTheTripAndRollsBackOnFailure() throws Exception {
        JSONObject seed = AppHost.seed();
        // Turns on the passenger button before sign-in, so the tag menu offers the passenger item
        // that is chosen next.
        config(seed).put("showPassengerButton", true);
        Activity trips = tab(seed, "layout_trips");
        AppHost.waitFor(() -> cards(trips) == 1);
        assertTrue(shows(trips, trips.getString(R.string.tagDriver)));

        click(trips, "tag_trip_button");
        choose(R.id.item_passenger);
        AppHost.waitFor(() -> shows(trips, trips.getString(R.string.tagPassenger)));
        assertTrue(shows(trips, trips.getString(R.string.tagPassenger)));
        // A successful tag must reach both the SDK's drive and the trip in the local database.
        assertEquals("PASSENGER", sdkDrive(SEED_DRIVE).Tag());
        assertEquals("PASSENGER", tripService().database.readTrip(UUID.fromString(SEED_DRIVE)).getTag());

        // With the SDK emptied, the next tag change fails there. The app must then show the error
        // toast and keep the earlier tag.
        SdkSeed.reset();
        click(trips, "tag_trip_button");
        choose(R.id.item_water);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(trips.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // The database still holds PASSENGER, and the card goes back to the passenger label.
        assertEquals("PASSENGER", tripService().database.readTrip(UUID.fromString(SEED_DRIVE)).getTag());
        AppHost.waitFor(() -> shows(trips, trips.getString(R.string.tagPassenger)));
        assertTrue(shows(trips, trips.getString(R.string.tagPassenger)));
    }

    /** B4: TagActivity tags the trip it is given and answers with its id. */
    @Test
    public void tagActivityTagsTheTrip() throws Exception {
        Activity trips = tab(AppHost.seed(), "layout_trips");
        AppHost.waitFor(() -> cards(trips) == 1);
        // Opens the tag screen directly, with the trip id and its current tag as extras under
        // TagActivity's own keys.
        Activity tag = AppHost.open(new Intent(trips, TagActivity.class)
                .putExtra("KeyTripUuid", SEED_DRIVE).putExtra("KeyTripTag", "DRIVER"));
        tap(tag, tag.getString(R.string.tagWater));
        AppHost.waitFor(() -> "WATER".equals(sdkDrive(SEED_DRIVE).Tag()));
        assertEquals("WATER", tripService().database.readTrip(UUID.fromString(SEED_DRIVE)).getTag());
        // Going back ends the screen with RESULT_OK, and the trip id comes back under tripUuid in
        // the result intent.
        tag.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(tag).getResultCode());
        assertEquals(SEED_DRIVE, shadowOf(tag).getResultIntent().getStringExtra("tripUuid"));
    }

    /** B5: in manual mode the trips tab starts a drive; its card's stop button ends it after a confirmation. */
    @Test
    public void manualTripStartsAndStops() throws Exception {
        Activity first = AppHost.signIn(AppHost.seed());
        // Manual mode is set after sign-in but before the trips tab opens, so that tab shows the
        // start button.
        MonitoringModeManager.setMonitoringMode(MonitoringModeManager.MonitoringMode.MANUAL);
        AppHost.find(first, "layout_trips").performClick();
        Activity trips = AppHost.open(AppHost.next());

        click(trips, "start_monitoring_button");
        assertEquals(trips.getString(R.string.successfully_start_drive), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ActivityManager.ActiveManualDrives().size());
        // Two cards now: the seed drive and the running one, whose card carries the stop button.
        AppHost.waitFor(() -> cards(trips) == 2 && AppHost.find(trips, "id_stop_monitoring_button").isShown());
        // The running drive lasts from its start until now.
        List<String> running = texts(trips);
        // Right after the start the running time reads 00:00. A colon followed by a minus sign
        // would mean the end came before the start.
        assertTrue(running.toString(), running.contains("00:00") && !running.toString().contains(":-"));

        click(trips, "id_stop_monitoring_button");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirms through the dialog's positive button. After that, no manual drive may remain
        // and the stop button must be hidden.
        confirm.findViewById(android.R.id.button1).performClick();
        AppHost.waitFor(() -> false);
        assertTrue(ActivityManager.ActiveManualDrives().isEmpty());
        texts(trips);
        assertFalse(AppHost.find(trips, "id_stop_monitoring_button").isShown());
    }

    /** B8: the status tab shows this week's distance, the engine's and the device's state, and follows its lifecycle
     * broadcast. */
    @Test
    public void statusShowsWeeklyDistanceAndFollowsTheEngine() throws Exception {
        JSONObject seed = AppHost.seed();
        long now = System.currentTimeMillis();
        // Adds a finished drive that started ten minutes ago and ended one minute ago, covering
        // 8046.72 metres, which is exactly 5 miles (5 × 1609.344).
        seed.getJSONArray("drives").put(new JSONObject().put("id", UUID.randomUUID().toString())
                .put("startTime", now - 600000).put("endTime", now - 60000).put("state", 2).put("distanceMeters", 8046.72));
        Activity status = tab(seed, "layout_status");
        assertEquals(StatusActivity.class, status.getClass());
        // Waits until the weekly row shows 5 mi. Only the drive added above is counted toward it.
        AppHost.waitFor(() -> "5 mi".equals(row(status, "Weekly distance")));
        assertEquals("5 mi", row(status, "Weekly distance"));
        assertEquals(status.getString(R.string.ON), row(status, R.string.GPS));
        // The device has granted neither permission: the engine reports it at its start.
        assertEquals(status.getString(R.string.Denied), row(status, R.string.Location_permission));
        assertEquals(status.getString(R.string.Denied), row(status, R.string.Recognition_permission));

        // Sends the engine lifecycle broadcast with state 11 through the local broadcast manager.
        // The status screen must react by showing GPS as OFF.
        LocalBroadcastManager.getInstance(status).sendBroadcast(
                new Intent("com.tourmalinelabs.engine.LIFECYLCE").putExtra("state", 11));
        AppHost.waitFor(() -> false);
        assertEquals(status.getString(R.string.OFF), row(status, R.string.GPS));
    }

    /** B9: the collector records one manual trip, deletes it as WATER, and sets the sampling rate. */
    @Test
    public void collectorRecordsDeletesAndSetsTheRate() throws Exception {
        // The collector tab appears only with this property set before sign-in. The finally block
        // removes the key so later tests see the default.
        app.common.ConfigReader.properties.setProperty("app.datacollector.enable", "true");
        try {
            Activity collector = tab(AppHost.seed(), "layout_collector");
            assertEquals(CollectorActivity.class, collector.getClass());
            // The first toggle starts one manual drive. Its id is kept so the drive can be found
            // in the SDK after it is tagged.
            click(collector, "on_off_toggle_button");
            assertEquals(1, ActivityManager.ActiveManualDrives().size());
            String id = ActivityManager.ActiveManualDrives().get(0).Id().toString();

            click(collector, "on_off_toggle_button");
            assertTrue(ActivityManager.ActiveManualDrives().isEmpty());
            // Stopping asks whether to keep the record. The negative button declines, and the SDK
            // drive is then tagged WATER.
            Dialog keep = ShadowDialog.getLatestDialog();
            assertTrue(AppHost.texts(keep.getWindow().getDecorView()).contains(collector.getString(R.string.ValidateRecordText)));
            keep.findViewById(android.R.id.button2).performClick();
            AppHost.waitFor(() -> "WATER".equals(sdkDrive(id).Tag()));
            assertEquals("WATER", sdkDrive(id).Tag());

            tap(collector, collector.getString(R.string.SamplingRate));
            // Picks menu item id 2 in the rate popup. The SDK's rate must become HIGH, and the row
            // must show the high rate label.
            choose(2);
            assertEquals(ActivityRate.HIGH, ActivityManager.GetActivityRate());
            assertEquals(collector.getString(R.string.RateHigh), row(collector, R.string.SamplingRate));
        } finally {
            app.common.ConfigReader.properties.remove("app.datacollector.enable");
        }
    }
}
