package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.journeys.JourneyEntity;

import backend.BackendServer;

import com.mivaren.context.SdkSeed;
import com.talvolia.journeys.ui.activity.AddJourneyActivity;
import com.talvolia.journeys.ui.activity.JourneysActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gov.ca.dmv.testbuddy.R;

import route.RouteService;

import start.AppHost;

/** Job C11: journeys, on a job's screen and from the Trips tab. */
@RunWith(RobolectricTestRunner.class)
public class JourneyJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend(JobDetailJobsTest.SEED);
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    @Before
    public void store() {
        SdkSeed.reset();
    }

    static boolean shown(Activity activity, String text) {
        return JobDetailJobsTest.withText(activity.getWindow().getDecorView(), text) != null;
    }

    static boolean errorShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The journey names bound to the rows under this view (the rows keep their title hidden and show stops and map). */
    static String journeyTitle(View root) {
        View title = root.findViewById(R.id.text_view_title);
        return title == null ? null : ((TextView) title).getText().toString();
    }

    /** C11: a job with a geofence shows that journey in place of "Create Journey", fetched from the SDK and kept in JourneyDB. */
    @Test
    public void aJobShowsItsJourney() throws Exception {
        JobDetailActivity detail = JobDetailJobsTest.openJob("Deliver to Harbor Supply");
        View journey = AppHost.find(detail, "journey_fragment");
        assertTrue(AppHost.waitFor(() -> "Depot to Harbor Supply".equals(journeyTitle(journey))));
        assertFalse(shown(detail, detail.getString(R.string.Create_Journey)));
        RouteService routes = RouteService.getInstance(detail);
        assertEquals(2, routes.database.executor.submit(() -> routes.database.journeyPointDao().findFixedPoints("gf-80")).get().size());

        // A journey changed in JourneyDB replaces the one shown.
        JourneyEntity stored = routes.database.executor.submit(() -> routes.database.journeyDao().findById("gf-80")).get();
        JourneyEntity renamed = new JourneyEntity(stored.id, "Depot to Harbor Supply, gate 2", stored.distance,
                stored.duration, stored.index, stored.cache);
        routes.database.executor.submit(() -> routes.database.journeyDao().update(renamed)).get();
        assertTrue(AppHost.waitFor(() -> "Depot to Harbor Supply, gate 2".equals(journeyTitle(journey))));
    }

    /**
     * C11: Trips header -> journey list with the fleet's journey; navigating a journey without stops shows the
     * error; the list's + asks for the add screen.
     */
    @Test
    public void journeyListShowsTheFleetsJourneys() throws Exception {
        Activity jobs = AppHost.signIn(AppHost.seed(JobDetailJobsTest.SEED));
        AppHost.find(jobs, "layout_trips").performClick();
        Activity trips = AppHost.open(AppHost.next());
        AppHost.find(trips, "header_right_button_frame").performClick();
        Intent open = AppHost.next();
        assertEquals(JourneysActivity.class.getName(), open.getComponent().getClassName());
        Activity journeys = AppHost.open(open);
        View list = AppHost.find(journeys, "recycler_view");
        assertTrue(AppHost.waitFor(() -> "Depot to Harbor Supply".equals(journeyTitle(list))));

        AppHost.find(journeys, "image_button_navigate").performClick();
        assertTrue(AppHost.waitFor(JourneyJobsTest::errorShown));
        ShadowDialog.getLatestDialog().dismiss();

        AppHost.find(journeys, "header_right_button_frame").performClick();
        assertEquals(AddJourneyActivity.class.getName(), AppHost.next().getComponent().getClassName());
    }
    /** C11: the add screen (opened by the journey list's +): its place search ends, without Google's servers, in its error dialog. */
    @Test
    public void addJourneyPlaceSearchShowsItsError() throws Exception {
        Activity jobs = AppHost.signIn(AppHost.seed(JobDetailJobsTest.SEED));
        AppHost.find(jobs, "layout_trips").performClick();
        Activity trips = AppHost.open(AppHost.next());
        AppHost.find(trips, "header_right_button_frame").performClick();
        Activity journeys = AppHost.open(AppHost.next());
        AppHost.find(journeys, "header_right_button_frame").performClick();
        Intent add = AppHost.next();
        assertEquals(AddJourneyActivity.class.getName(), add.getComponent().getClassName());
        Activity addJourney = AppHost.open(add);
        ((EditText) AppHost.find(addJourney, "edit_text_search")).setText("Harbor Supply");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(AppHost.waitFor(JourneyJobsTest::errorShown));
    }
}
