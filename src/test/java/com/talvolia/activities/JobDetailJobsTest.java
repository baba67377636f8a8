/*
 * Tests the job screen's sections and the job logs screen by driving the real views: sign in, find
 * a row by its shown text, click it, then open the intent AppHost returns next. Each click goes to
 * the nearest ancestor that has a listener, and text lookups see only shown views. Results are
 * checked both on screen and in the SDK's stored job, which stored reads back. The backend starts
 * once per class with the journeys seed, and SdkSeed is reset before each test, so job edits from
 * one test do not carry into the next.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.mivaren.context.Attachment;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.PaginatedQueryHandler;
import com.mivaren.context.SdkSeed;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.JobGroupInfoFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gov.ca.dmv.testbuddy.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import start.AppHost;

/** Jobs C7 to C10: the parts of an open job, from the Jobs tab, and the job logs tab. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailJobsTest {

    /** The start seed with the user's backend id equal to their identity's, a vehicle identity, a child job, a comment, an attachment and a geofence. */
    static final String SEED = "src/test/resources/journeys-seed.json";

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend(SEED);
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    @Before
    public void store() {
        SdkSeed.reset();
    }

    /** Signs in and taps the row of the job with this title on the Jobs tab; returns the job screen. */
    static JobDetailActivity openJob(String title) throws Exception {
        Activity jobs = AppHost.signIn(AppHost.seed(SEED));
        ListView list = (ListView) AppHost.find(jobs, "list_view_jobs");
        // The list fills asynchronously, so the title is awaited before it is looked up again.
        AppHost.waitFor(() -> withText(list, title) != null);
        View row = withText(list, title);
        // Climbs from the title's text view up to the list's direct child, the row, whose
        // mask_layout carries the click.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.mask_layout).performClick();
        return (JobDetailActivity) AppHost.open(AppHost.next());
    }

    static View withText(View v, String text) {
        // Matches the exact text, and only on shown views, so hidden copies of the same string are
        // skipped; the first match in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text, as a finger does: the nearest view that takes clicks gets it. */
    static void tap(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        // On failure the message lists every shown text on the screen, which makes a mismatch
        // easier to find.
        assertNotNull("no \"" + text + "\" on " + texts(activity), v);
        // Climbs to the first ancestor with a click listener, since the matched label may have no
        // listener of its own.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // settle lets the click's effects run before the test continues.
        AppHost.settle();
    }

    /** Taps the text shown inside this view. */
    static void tapIn(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no \"" + text + "\" in " + texts(root, new ArrayList<>()), v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.settle();
    }

    /**
     * Returns the first JobGroupInfoFragment on the screen, or null when none is attached; the
     * attachments fragment is nested inside it.
     */
    static JobGroupInfoFragment sections(FragmentActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof JobGroupInfoFragment) {
                return (JobGroupInfoFragment) f;
            }
        }
        return null;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    static List<String> texts(View v, List<String> out) {
        // Collects the non-empty texts of shown TextViews in depth-first order, appending them to
        // out, which is also returned.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The job as the SDK stand-in holds it. */
    static Job stored(int jobId) {
        AtomicReference<Job> job = new AtomicReference<>();
        ArrayList<Long> ids = new ArrayList<>();
        ids.add((long) jobId);
        // Asks for the single job id, and Result keeps the first job of the page. OnFail does
        // nothing, so a failed query leaves the reference empty and the method returns null once
        // waitFor gives up.
        FleetManager.GetJobs(ids, 1, 1, new PaginatedQueryHandler<ArrayList<Job>>() {
            @Override
            public void Result(int page, int pages, int total, ArrayList<Job> jobs) {
                job.set(jobs.get(0));
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
        AppHost.waitFor(() -> job.get() != null);
        return job.get();
    }

    /** C7: the vehicle row's Edit opens the vehicle search; choosing the found vehicle sets it on the job. The address and reporter rows open the map and the person. */
    @Test
    public void vehicleAddressAndPersonOfAJob() throws Exception {
        JobDetailActivity detail = openJob("Deliver to Harbor Supply");
        // The Details section must be opened first so that its Edit row is shown.
        tap(detail, detail.getString(R.string.Details));

        tap(detail, detail.getString(R.string.Edit));
        Intent add = AppHost.next();
        assertEquals(AddVehicleToJobActivity.class.getName(), add.getComponent().getClassName());
        Activity vehicles = AppHost.open(add);
        ((EditText) AppHost.find(vehicles, "vin_edit_text")).setText("Van");
        // Moves the main looper clock 600 ms after typing, so any work the search posts with a
        // delay can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(AppHost.waitFor(() -> withText(vehicles.getWindow().getDecorView(), "Van 12") != null));
        tap(vehicles, "Van 12");
        // The chosen vehicle is written to job 310 asynchronously, and its entity identity id
        // becomes 601.
        AppHost.waitFor(() -> stored(310).EntityIdentity().Id() == 601);
        assertEquals(601, stored(310).EntityIdentity().Id());

        assertTrue(texts(detail).contains("Van 12"));

        // The address row's text puts street, city with postcode, and region with country on
        // separate lines.
        tap(detail, "1200 Embarcadero\nOakland, 94606\nCA - US");
        Intent map = AppHost.next();
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // The map intent targets the maps package, with the coordinates and the address as the
        // query: each line break and the " - " become one space, URL-encoded as %20.
        assertEquals("geo:37.7903,-122.2619?q=1200%20Embarcadero%20Oakland%2094606%20CA%20US", map.getDataString());

        // The reporter row opens the person's screen, which must show the account's email.
        tap(detail, detail.getString(R.string.job_info_reporter));
        Activity person = AppHost.open(AppHost.next());
        assertEquals(IdentityHumanActivity.class, person.getClass());
        assertTrue(texts(person).contains("dana@fleet.test"));
    }

    /** C8: the trigger event's Details row opens the trip of that event; a linked job opens its own screen. */
    @Test
    public void triggerEventOpensItsTripAndALinkOpensTheLinkedJob() throws Exception {
        JobDetailActivity detail = openJob("Deliver to Harbor Supply");
        // Tapping inside the trigger list keeps the match away from the Details text of the job's
        // own section.
        tapIn(AppHost.find(detail, "trigger_list_view"), detail.getString(R.string.Details));
        Intent trip = AppHost.next();
        assertEquals(TripDetailsActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("9b1d2e34-5c6f-4a7b-8d9e-0f1a2b3c4d5e", trip.getStringExtra("KEY_TRIP_ID"));
        // The intent carries the trip id and the trigger event id 340.
        assertEquals(340L, trip.getLongExtra("KEY_EVENT_ID", 0));

        tap(detail, detail.getString(R.string.Linked_jobs));
        View links = AppHost.find(detail, "links_linear_layout");
        // The linked job is labelled as a child.
        assertTrue(texts(links, new ArrayList<>()).contains(detail.getString(R.string.Child)));
        View row = withText(links, "Vehicle inspection");
        while (row.getParent() != links) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.mask_layout).performClick();
        Intent linked = AppHost.next();
        assertEquals(JobDetailActivity.class.getName(), linked.getComponent().getClassName());
        // The KeyOrgId extra carries 330, the linked job's id.
        assertEquals(330, linked.getIntExtra("KeyOrgId", 0));
    }

    /** C9: a picked image is scaled to 1280 px and uploaded, an attachment is deleted after the question; a comment is posted. */
    @Test
    public void attachmentsAndComments() throws Exception {
        JobDetailActivity detail = openJob("Deliver to Harbor Supply");
        tap(detail, detail.getString(R.string.Attachments));
        tap(detail, detail.getString(R.string.AddAttachment));
        Intent chooser = AppHost.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a GET_CONTENT intent, which is read back from EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The gallery's answer: a 2000 x 1000 photo behind a content URI.
        Bitmap photo = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // A 2000 × 1000 image encoded as JPEG at quality 90, which the shadow resolver serves for
        // this content URI.
        photo.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/77");
        shadowOf(detail.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers the gallery's answer to the job screen as the chooser's result.
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The seeded attachment plus the new one make two, and the new one is last.
        assertTrue(AppHost.waitFor(() -> stored(310).Attachments().size() == 2));
        Attachment added = stored(310).Attachments().get(1);
        assertEquals("image/jpeg", added.Mime());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(Uri.parse(added.Url()).getPath()).getPath(), size);
        // Scaling to 1280 px on the longer side keeps the 2:1 ratio, so 2000 × 1000 becomes 1280 ×
        // 640.
        assertEquals(1280, size.outWidth);
        assertEquals(640, size.outHeight);

        AttachmentsFragment attachments = (AttachmentsFragment) sections(detail).getChildFragmentManager()
                .findFragmentById(R.id.attachments_fragment);
        AppHost.waitFor(() -> attachments.recyclerView.getChildCount() == 2);
        ((ViewGroup) attachments.recyclerView.getChildAt(0)).getChildAt(1).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> stored(310).Attachments().size() == 1));
        // Only the new attachment remains after confirming.
        assertEquals(added.Id(), stored(310).Attachments().get(0).Id());

        tap(detail, detail.getString(R.string.Comments));
        // The seeded comment shows once Comments is opened.
        assertTrue(texts(detail).contains("Gate code 4417"));
        ((EditText) AppHost.find(detail, "edit_text")).setText("Left at dock B");
        AppHost.find(detail, "send_button").performClick();
        assertTrue(AppHost.waitFor(() -> texts(detail).contains("Left at dock B")));
    }

    /** C10: the Community tab lists what was done on the fleet's jobs; a row opens its job. */
    @Test
    public void jobLogsListTheFleetsChangesAndOpenTheJob() throws Exception {
        Activity jobs = AppHost.signIn(AppHost.seed(SEED));
        // Posting a comment on job 330, with no handler, before opening the logs gives the list a
        // fresh entry to show.
        FleetManager.PostJobComment(330, "Tyres checked", null);
        AppHost.find(jobs, "layout_feed").performClick();
        Intent intent = AppHost.next();
        assertEquals(JobLogsActivity.class.getName(), intent.getComponent().getClassName());
        Activity logs = AppHost.open(intent);
        AppHost.waitFor(() -> withText(logs.getWindow().getDecorView(), "Dana Reyes commented on Vehicle inspection") != null);
        assertTrue(AppHost.waitFor(() -> withText(logs.getWindow().getDecorView(), "Dana Reyes commented on Vehicle inspection") != null));
        // Tapping the entry opens the job it refers to.
        tap(logs, "Dana Reyes commented on Vehicle inspection");
        Intent job = AppHost.next();
        assertEquals(JobDetailActivity.class.getName(), job.getComponent().getClassName());
        assertEquals(330, job.getIntExtra("KeyOrgId", 0));
    }
}
