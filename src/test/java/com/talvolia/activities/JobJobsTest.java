/*
 * Tests the jobs tab and holds the static helpers both job test classes import. The helpers cover
 * sign-in on a reset store; finding list rows, task fragments and the top dialog; simulated taps,
 * swipes, popup picks and picker input; and blocking reads of stored jobs through FleetManager
 * callbacks. Helpers that act on the UI idle the main looper afterwards, so work they posted runs
 * before the next step. Readers poll with AppHost.waitFor because answers arrive through
 * callbacks. Each test signs in first, which resets the store, while the backend runs once per
 * class.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.BackendServer;

import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.JobLink;
import com.mivaren.context.JobTask;
import com.mivaren.context.PaginatedQueryHandler;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.SdkSeed;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.fragments.JobListAdapter;
import com.talvolia.fragments.JobListFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.ui.FilterListFragment;
import app.ui.JobTaskTextFragment;

import gov.ca.dmv.testbuddy.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import start.AppHost;

/** Jobs C1 to C3: the jobs tab, its search and filters, and jobs made from templates, as a driver uses them. */
@RunWith(RobolectricTestRunner.class)
public class JobJobsTest {

    /** The start seed, with the user's backend id the same as their fleet identity's, and a job with every kind of task. */
    static final String SEED = "src/test/resources/jobs-seed.json";

    /**
     * Starts the backend once for every test in this class.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend(SEED);
    }

    /**
     * Stops the backend after the class's last test.
     */
    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    /**
     * Searches only the activity's top-level support fragments and returns null when no
     * JobListFragment is among them.
     */
    static JobListFragment jobList(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof JobListFragment) {
                return (JobListFragment) f;
            }
        }
        return null;
    }

    /** The titles of the job rows the list shows. */
    static List<String> titles(Activity activity) {
        JobListFragment list = jobList(activity);
        List<String> out = new ArrayList<>();
        // Reads the adapter rather than the visible rows, so jobs scrolled out of view are counted
        // too.
        for (int i = 0; i < list.jobAdapter.getCount(); i++) {
            out.add(list.jobAdapter.getItem(i).getTitle());
        }
        return out;
    }

    /** The job as the SDK stand-in stores it. */
    static Job stored(int jobId) {
        AtomicReference<Job> job = new AtomicReference<>();
        AtomicBoolean answered = new AtomicBoolean();
        // Asks for page 1 with a page size of 1, holding just this id, and the handler keeps the
        // first result, or null when the store has no such job, as after a delete.
        FleetManager.GetJobs(new ArrayList<>(Collections.singletonList((long) jobId)), 1, 1,
                new PaginatedQueryHandler<ArrayList<Job>>() {
                    @Override
                    public void Result(int page, int pages, int total, ArrayList<Job> data) {
                        job.set(data.isEmpty() ? null : data.get(0));
                        answered.set(true);
                    }

                    // A failure leaves answered unset, so only a Result ends the wait.
                    @Override
                    public void OnFail(int code, String message) {
                    }
                });
        // Blocks until the callback has run, and the atomics carry its value to this thread.
        AppHost.waitFor(answered::get);
        return job.get();
    }

    /** The ids of the jobs at the other end of this job's stored links, where it is the subject. */
    static List<Integer> linked(int jobId) {
        List<Integer> out = new ArrayList<>();
        // Reads only this job's own links, where each link's ObjectJob is the other end, so a
        // child made under 310 yields [310].
        for (JobLink link : stored(jobId).Links()) {
            out.add(link.ObjectJob().Id());
        }
        return out;
    }

    /** Another user of the fleet makes a job from the seed's template. */
    static int createElsewhere(long dueDate) {
        AtomicReference<Integer> id = new AtomicReference<>();
        // Calls CreateJob with 1 and template 300, the template id the C3 test expects on jobs
        // made from Delivery.
        FleetManager.CreateJob(1, 300, dueDate, new QueryHandler<Integer>() {
            @Override
            public void Result(Integer value) {
                id.set(value);
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
        // The new id arrives through the handler, and waiting for non-null makes the call
        // blocking.
        AppHost.waitFor(() -> id.get() != null);
        return id.get();
    }

    /** What a pull on the list does: the refresh listener the app set. */
    static void pull(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) AppHost.find(activity, "refresh_jobs_swipe");
        // The listener has no public getter, so reflection reads SwipeRefreshLayout's private
        // field and calls it without any touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static List<String> chipTexts(ChipGroup chips) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Assumes every child of the group is a Chip and keeps the labels in child order.
            out.add(((Chip) chips.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** The shown text view with this text, in this view tree. */
    static TextView findText(View view, String text) {
        // Only shown views match, so text inside a collapsed section is not found; the search is
        // depth-first and returns the first match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the text: the first clickable view that holds it takes it. */
    static void tap(View root, String text) {
        // Waits for the text, then climbs to the nearest clickable ancestor, since a real tap
        // lands on the row that holds the label.
        AppHost.waitFor(() -> findText(root, text) != null);
        View view = findText(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles the main looper so work the click posted has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a view tree out as a phone screen does. */
    static void layout(View view) {
        // Fixes the width at 1080 pixels and caps the height at 1920, so list views create child
        // rows that can be searched and clicked.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Picks the template in the picker dialog on top. */
    static void pickTemplate(String title) {
        Dialog picker = dialog();
        RecyclerView templates = picker.findViewById(R.id.recyclerView);
        // Waits for the template list to have items, then lays it out so its rows exist as views
        // before the tap by title.
        AppHost.waitFor(() -> templates.getAdapter().getItemCount() > 0);
        layout(templates);
        tap(templates, title);
    }

    /** The row that shows this job in the list. */
    static JobListAdapter.JobRowHolder row(Activity activity, String title) {
        ListView list = (ListView) AppHost.find(activity, "list_view_jobs");
        layout(list);
        // Rows are matched through the holder each list child keeps in its tag, so only rows laid
        // out within the screen height can be found; a missing title gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object holder = list.getChildAt(i).getTag();
            if (holder instanceof JobListAdapter.JobRowHolder && ((JobListAdapter.JobRowHolder) holder).job.getTitle().equals(title)) {
                return (JobListAdapter.JobRowHolder) holder;
            }
        }
        return null;
    }

    /** A tap on the row of this job in the list. */
    static void openRow(Activity activity, String title) {
        // The row's mask layer takes the tap that opens the job.
        row(activity, title).maskLayout.performClick();
    }

    /** A finger drawn across the row by dx pixels. */
    static void swipe(View row, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down at x 100 and y 50, then a move and an up at 100 + dx, 50 ms apart, so a positive dx
        // drags right.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item with this title in the popup menu on screen. */
    static void pick(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Calls the latest popup's item listener directly for each item whose title matches;
            // when none matches, nothing is picked.
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The task row of the job screen with this title. */
    static JobTaskTextFragment task(Activity detail, String title) {
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            // Only added fragments are asked for their child manager, since
            // getChildFragmentManager throws on a fragment that is not attached.
            for (Fragment t : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                // Task rows are JobTaskTextFragment children of the screen's fragments, matched on
                // their title field.
                if (t instanceof JobTaskTextFragment && ((JobTaskTextFragment) t).title.equals(title)) {
                    return (JobTaskTextFragment) t;
                }
            }
        }
        return null;
    }

    /** Sets the date, then the time, in the pickers on screen; the time the app makes of it, to the second. */
    static long pickDateTime(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) dialog();
        // The month is zero-based, as Calendar and DatePickerDialog take it; confirming the date
        // opens the time picker, which is waited for as the newest dialog.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the expected time in the default time zone with seconds set to zero.
        // Calendar.getInstance keeps the current milliseconds, which the division by 1000 drops,
        // so callers compare whole seconds.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Types into the text box of the dialog on screen and confirms. */
    static void enter(String text) {
        AlertDialog input = (AlertDialog) dialog();
        // Takes the first EditText found depth-first in the dialog, then confirms with the
        // positive button.
        EditText box = findEditText(input.getWindow().getDecorView());
        box.setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The value of the stored job's task with this title. */
    static Object storedTask(int jobId, String title) {
        // The value is read from the task's JSON, so it is a String, Boolean, Double or Long as
        // the tests cast it; both a missing value and a missing title give null.
        for (JobTask t : stored(jobId).Tasks()) {
            if (t.Title().equals(title)) {
                return t.toJson().opt("value");
            }
        }
        return null;
    }

    /** A tap on the job's row, and the detail screen it opens. */
    static Activity openDetail(Activity jobs, String title) throws Exception {
        openRow(jobs, title);
        // The row tap starts the detail screen, which is taken from AppHost.next and brought up by
        // AppHost.open before it is returned.
        return AppHost.open(AppHost.next());
    }

    /** Signs in on an SDK store holding only the seed. */
    static Activity signIn() throws Exception {
        // The reset comes first, so each test starts with only the seed's jobs, whatever earlier
        // tests created or deleted.
        SdkSeed.reset();
        return AppHost.signIn(AppHost.seed(SEED));
    }

    /** The dialog on top, once it shows. */
    static Dialog dialog() {
        // Waits until the latest dialog is showing, so a dialog that is still opening is not
        // returned too early.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** C1: the first tab lists the seed's two jobs with the undone count on the tab; a pull shows a new one, and the end of the list pages on. */
    @Test
    public void jobsTabListsPullsAndPages() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        assertEquals(List.of("Vehicle inspection", "Deliver to Harbor Supply"), titles(jobs));
        TextView badge = (TextView) AppHost.find(jobs, "badge_jobs");
        // The badge becomes visible with the undone count of the two seed jobs.
        AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        // After ten jobs are created elsewhere, twelve are stored, and the pull shows a first page
        // of ten rows.
        for (int i = 0; i < 10; i++) {
            createElsewhere(0);
        }
        pull(jobs);
        AppHost.waitFor(() -> titles(jobs).size() == 10);
        assertEquals(10, titles(jobs).size());

        ListView list = (ListView) AppHost.find(jobs, "list_view_jobs");
        // Selecting the last row and laying the list out at full screen height scrolls it to its
        // end, which loads the remaining two jobs, including the older seed job.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        AppHost.waitFor(() -> titles(jobs).size() == 12);
        assertTrue(titles(jobs).contains("Deliver to Harbor Supply"));
    }

    /** C2: the search box finds a job by its title; a template picked in the filter dialog lists only its jobs. */
    @Test
    public void searchAndFilterNarrowTheList() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        EditText search = (EditText) AppHost.find(jobs, "job_search_edit_text");
        search.requestFocus();
        search.setText("inspection");
        // Enter submits the text typed in the search box, narrowing the list to the one matching
        // title.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.waitFor(() -> titles(jobs).size() == 1);
        assertEquals(List.of("Vehicle inspection"), titles(jobs));
        ChipGroup chips = (ChipGroup) AppHost.find(jobs, "chip_group_filter");
        // The search shows as a chip with its text in quotes, and closing that chip clears the
        // search, so both jobs return.
        assertEquals("\"inspection\"", ((Chip) chips.getChildAt(0)).getText().toString());
        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        assertFalse(chipTexts(chips).contains("\"inspection\""));

        AppHost.find(jobs, "button_filter").performClick();
        AlertDialog dialog = (AlertDialog) dialog();
        ExpandableListView groups = dialog.findViewById(R.id.list_view_filter);
        // Group 4 of the filter dialog is the template group, with Delivery as its first item.
        FilterListFragment.FilterGroup templates = (FilterListFragment.FilterGroup) groups.getExpandableListAdapter().getGroup(4);
        assertEquals("Delivery", templates.items.get(0).text);
        // Children are clicked by flat position, which counts every group header and expanded
        // child before them.
        int row = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0));
        groups.performItemClick(null, row, 0);
        assertTrue(templates.items.get(0).selected);
        // Confirming applies the filter, leaving only the Delivery job and adding a Delivery chip.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> titles(jobs).equals(List.of("Deliver to Harbor Supply")));
        assertEquals(List.of("Deliver to Harbor Supply"), titles(jobs));
        assertTrue(chipTexts(chips).contains("Delivery"));
    }

    /** C3: "+" opens the template picker and a tap on a template makes a job; the detail's "Create Child Job" makes one linked under it. */
    @Test
    public void templatesCreateJobsAndChildJobs() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        // The header's + opens the template picker; after a pick the new job heads the list and
        // the activity's template dialog field is null again.
        AppHost.find(jobs, "header_right_button_frame").performClick();
        pickTemplate("Delivery");
        AppHost.waitFor(() -> titles(jobs).size() == 3);
        assertEquals("Delivery", titles(jobs).get(0));
        assertFalse(((JobsActivity) jobs).jobTemplateDialog != null);
        int created = jobList(jobs).jobAdapter.getItem(0).getId();
        // The job made from Delivery stores template id 300 and starts in backlog.
        assertEquals(300, stored(created).TemplateId());
        assertEquals(Job.Progress.backlog, stored(created).Progress());

        Activity detail = openDetail(jobs, "Deliver to Harbor Supply");
        // Linked jobs expands its section to reveal Create Child Job, which opens the same
        // template picker.
        tap(detail.getWindow().getDecorView(), detail.getString(R.string.Linked_jobs));
        tap(detail.getWindow().getDecorView(), detail.getString(R.string.Create_Child_Job));
        pickTemplate("Delivery");
        AppHost.waitFor(() -> titles(jobs).size() == 4);
        int child = jobList(jobs).jobAdapter.getItem(0).getId();
        // The child's stored link points at 310, and the adapter's copy of the child shows 310 as
        // its parent link.
        assertEquals(List.of(310), linked(child));
        assertEquals(310, jobList(jobs).jobAdapter.getItem(0).getLinksOfType(BWJobLink.Type.parent).get(0).getLinkedJob().getId());
    }

    /** C2 rules: the hierarchy filter lists sub jobs (those with a parent), main jobs, or, with both picked, all. */
    @Test
    public void hierarchyFilterFollowsParentLinks() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        // Gives job 330 a parentOf link to 310 in the store, after which the sub filter lists only
        // job 330.
        FleetManager.SetJobLink(330, 310, JobLink.LinkTypeId(JobLink.LinkType.parentOf), 0, null);
        AppHost.find(jobs, "button_filter").performClick();
        AlertDialog dialog = (AlertDialog) dialog();
        ExpandableListView groups = dialog.findViewById(R.id.list_view_filter);
        // Group 1 holds the hierarchy choices in Job.Hierarchy order, so a child index is the
        // enum's ordinal.
        int sub = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, Job.Hierarchy.sub.ordinal()));
        groups.performItemClick(null, sub, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> titles(jobs).size() == 1);
        assertEquals(List.of("Vehicle inspection"), titles(jobs));

        // The reopened dialog keeps sub picked, so adding main selects both, and the list shows
        // every job again.
        AppHost.find(jobs, "button_filter").performClick();
        AlertDialog again = (AlertDialog) dialog();
        ExpandableListView groups2 = again.findViewById(R.id.list_view_filter);
        int main = groups2.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, Job.Hierarchy.main.ordinal()));
        groups2.performItemClick(null, main, 0);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        assertEquals(2, titles(jobs).size());
    }
}
