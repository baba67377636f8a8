/*
 * Drives the job detail screen in Robolectric the way a driver would. Each test signs in on a
 * freshly reset store, waits for the list to show the seed's two jobs, and opens a job's screen
 * through the static helpers imported from JobJobsTest. It then acts on views, popups and dialogs,
 * and polls the stored job until the change lands. The backend is started once for the whole
 * class, and every wait is followed by an assertion on the same condition.
 */
package com.talvolia.activities;

import static com.talvolia.activities.JobJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.SdkSeed;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskText;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import java.util.List;

import start.AppHost;

/** Jobs C4 to C6: a job's screen, its progress and state, its dates and tasks, as a driver uses them. */
@RunWith(RobolectricTestRunner.class)
public class JobEditJobsTest {

    /**
     * Runs once before any test, on the same seed file that signIn later uses to reset the SDK
     * store.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend(SEED);
    }

    /**
     * Runs after the last test of the class, so every test in it shares one running backend.
     */
    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    /** C4: a row opens the job's screen with its sections, and the job is marked viewed; the creator deletes a job from its header. */
    @Test
    public void detailShowsTheJobMarksItViewedAndDeletes() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        // The seed holds job 310 as not yet viewed, so the later check shows that reading its
        // screen sets the flag.
        assertFalse(stored(310).IsViewed());
        Activity detail = openDetail(jobs, "Deliver to Harbor Supply");
        View screen = detail.getWindow().getDecorView();
        // The Signed task shows at once, while the description stays hidden until the tap below
        // expands the Details section.
        assertTrue(AppHost.texts(screen).contains("Signed"));
        assertFalse(AppHost.texts(screen).contains("Two pallets, dock B"));
        tap(screen, detail.getString(R.string.Details));
        assertTrue(AppHost.texts(screen).contains("Two pallets, dock B"));
        assertTrue(stored(310).IsViewed());
        // On job 310 the header's delete control is invisible, while on job 330 below the same
        // control opens the delete confirmation.
        assertEquals(View.INVISIBLE, AppHost.find(detail, "header_right_button_frame").getVisibility());

        detail = openDetail(jobs, "Vehicle inspection");
        AppHost.find(detail, "header_right_button_frame").performClick();
        // Confirms the deletion in the yes/no dialog that the header button opened.
        tap(dialog().getWindow().getDecorView(), detail.getString(R.string.yes));
        Activity deleting = detail;
        AppHost.waitFor(deleting::isFinishing);
        assertTrue(detail.isFinishing());
        // The store no longer returns job 330, so stored gives null, and the list keeps only the
        // other job.
        assertEquals(null, stored(330));
        assertEquals(List.of("Deliver to Harbor Supply"), titles(jobs));
    }

    /** C5: a swipe moves a job a step on and the tab's count follows; done is refused while a task or the vehicle is missing; the state row sets the state; back from a job with all tasks valid offers to mark it done. */
    @Test
    public void progressStateAndTheDoneRules() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        TextView badge = (TextView) AppHost.find(jobs, "badge_jobs");
        // The tab badge counts undone jobs, and both seed jobs start undone, so it reads 2.
        AppHost.waitFor(() -> "2".contentEquals(badge.getText()));
        // A 500-pixel rightward drag on the row's front layer moves job 310 one progress step on.
        swipe(row(jobs, "Deliver to Harbor Supply").frontLayout, 500);
        AppHost.waitFor(() -> stored(310).Progress() == Job.Progress.progressing);
        assertEquals(Job.Progress.progressing, stored(310).Progress());
        // The row's progress label must follow the stored progress, so it is checked through its
        // localized text.
        AppHost.waitFor(() -> jobs.getString(R.string.progress_progressing).contentEquals(row(jobs, "Deliver to Harbor Supply").progressText.getText()));
        assertEquals(jobs.getString(R.string.progress_progressing), row(jobs, "Deliver to Harbor Supply").progressText.getText().toString());

        // Asking for done on job 310 is refused while its Signed task is unset, and the dialog
        // lists each missing item after a dash.
        row(jobs, "Deliver to Harbor Supply").progressText.performClick();
        pick(jobs.getString(R.string.progress_done));
        Dialog refused = dialog();
        assertTrue(AppHost.texts(refused.getWindow().getDecorView()).toString().contains("- Signed"));
        refused.dismiss();
        // Job 330 lacks both a vehicle and its Tyres task, so both appear in the refusal, and its
        // progress stays at backlog.
        row(jobs, "Vehicle inspection").progressText.performClick();
        pick(jobs.getString(R.string.progress_done));
        String message = AppHost.texts(dialog().getWindow().getDecorView()).toString();
        assertTrue(message, message.contains("- " + jobs.getString(R.string.Add_vehicle)) && message.contains("- Tyres"));
        dialog().dismiss();
        assertEquals(Job.Progress.backlog, stored(330).Progress());

        Activity detail = openDetail(jobs, "Deliver to Harbor Supply");
        View screen = detail.getWindow().getDecorView();
        tap(screen, detail.getString(R.string.Details));
        // The state row, visible once Details is expanded, opens a popup menu, and picking
        // successful stores that state.
        tap(screen, detail.getString(R.string.job_info_state));
        pick(detail.getString(R.string.state_successful));
        AppHost.waitFor(() -> stored(310).State() == Job.State.successful);
        assertEquals(Job.State.successful, stored(310).State());
        // Switching the Signed task on stores true, which leaves job 310 with every task valid.
        task(detail, "Signed").switchButton.performClick();
        AppHost.waitFor(() -> Boolean.TRUE.equals(storedTask(310, "Signed")));
        // Back from the header now offers to mark the job done; confirming stores done, and the
        // badge drops from 2 to 1.
        AppHost.find(detail, "header_left_button_frame").performClick();
        tap(dialog().getWindow().getDecorView(), detail.getString(R.string.yes));
        AppHost.waitFor(() -> stored(310).Progress() == Job.Progress.done);
        assertEquals(Job.Progress.done, stored(310).Progress());
        AppHost.waitFor(() -> "1".contentEquals(badge.getText()));
        assertEquals("1", badge.getText().toString());
    }

    /** C6: the due date from its pen row's pickers; a text, a choice, a number and a date task edited in place; the first edit starts the job. */
    @Test
    public void datesAndTasksAreEditedInPlace() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        Activity detail = openDetail(jobs, "Vehicle inspection");
        View screen = detail.getWindow().getDecorView();
        tap(screen, detail.getString(R.string.Details));
        // The pen row opens a date picker and then a time picker, and pickDateTime returns the
        // local time it set, in whole seconds.
        tap(screen, detail.getString(R.string.job_info_due_date));
        long due = pickDateTime(2026, 11, 20, 9, 30);
        // Both sides are compared in seconds because DueDate is divided by 1000 to match
        // pickDateTime's result.
        AppHost.waitFor(() -> stored(330).DueDate() / 1000 == due);
        assertEquals(due, stored(330).DueDate() / 1000);

        // A text task opens an input dialog, and the entered text becomes the stored value.
        task(detail, "Notes").mainLayout.performClick();
        enter("Scratch on the door");
        AppHost.waitFor(() -> "Scratch on the door".equals(storedTask(330, "Notes")));
        assertEquals("Scratch on the door", storedTask(330, "Notes"));
        // The first task edit also moves job 330 from backlog to progressing.
        AppHost.waitFor(() -> stored(330).Progress() == Job.Progress.progressing);
        assertEquals(Job.Progress.progressing, stored(330).Progress());

        task(detail, "Tyres").mainLayout.performClick();
        // A choice task opens a popup menu of its options, and the picked option is stored as a
        // string.
        pick("worn");
        AppHost.waitFor(() -> "worn".equals(storedTask(330, "Tyres")));
        assertEquals("worn", storedTask(330, "Tyres"));

        task(detail, "Odometer").mainLayout.performClick();
        enter("48210.5");
        // The number task stores a Double, so the wait compares with a boxed 48210.5, not with the
        // typed string.
        AppHost.waitFor(() -> Double.valueOf(48210.5).equals(storedTask(330, "Odometer")));
        assertEquals(48210.5, storedTask(330, "Odometer"));

        task(detail, "Checked on").mainLayout.performClick();
        long checked = pickDateTime(2026, 11, 14, 16, 5);
        // Waits until the value is a Long, the stored form of a date task, before it is cast.
        AppHost.waitFor(() -> storedTask(330, "Checked on") instanceof Long);
        assertEquals(checked, (Long) storedTask(330, "Checked on") / 1000);
        // The row shows the stored milliseconds formatted by BWJobTaskDate.getValueString for this
        // screen's context.
        assertEquals(BWJobTaskDate.getValueString(detail, (Long) storedTask(330, "Checked on")),
                task(detail, "Checked on").valueView.getText().toString());
    }

    /** C5 rules: a job locked for its assignees, and one the user is not assigned to, refuse a progress change. */
    @Test
    public void lockedAndForeignJobsRefuseProgress() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        // Loads two more jobs: 340 is locked for its assignees and assigned to 501, and 350 is
        // assigned only to 502. The pull then shows them beside the two seed jobs, four rows in
        // all.
        SdkSeed.load(new JSONObject("{\"jobs\": [{\"id\": 340, \"orgId\": 7, \"title\": \"Sealed load\", \"progress\": \"ready\","
                + " \"lockedForAssignee\": true, \"assignees\": [{\"id\": 501}]}, {\"id\": 350, \"orgId\": 7,"
                + " \"title\": \"Depot sweep\", \"progress\": \"ready\", \"assignees\": [{\"id\": 502}]}]}"));
        pull(jobs);
        AppHost.waitFor(() -> titles(jobs).size() == 4);

        row(jobs, "Sealed load").progressText.performClick();
        // A tap on the locked job's progress label shows the locked-job error instead of the
        // progress menu.
        assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains(jobs.getString(R.string.job_error_update_on_done)));
        dialog().dismiss();
        // A swipe on job 350 is refused with a permission dialog, and neither new job leaves
        // ready.
        swipe(row(jobs, "Depot sweep").frontLayout, 500);
        assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains(jobs.getString(R.string.Permission_denied)));
        assertEquals(Job.Progress.ready, stored(340).Progress());
        assertEquals(Job.Progress.ready, stored(350).Progress());
    }

    /** C6 rules: a task edit the fleet refuses (the job was deleted meanwhile) shows the task error, and the job keeps its old value. */
    @Test
    public void refusedTaskEditShowsAnErrorAndKeepsTheOldValue() throws Exception {
        Activity jobs = signIn();
        AppHost.waitFor(() -> titles(jobs).size() == 2);
        Activity detail = openDetail(jobs, "Vehicle inspection");
        // Deletes job 330 in the store behind the open screen, so the task update that follows
        // fails.
        FleetManager.DeleteJob(330, null);
        task(detail, "Notes").mainLayout.performClick();
        enter("Scratch on the door");
        String error = detail.getString(R.string.error_update_task);
        // The failure is reported as a toast carrying the task error text.
        AppHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Reads the job held by the screen's secondary service; its first task is cast as the
        // Notes text task, and its value stays empty.
        BWJobTask notes = ((BaseTTActivity) detail).getSecondaryService().getJobById(330).getTasks().get(0);
        assertEquals("", ((BWJobTaskText) notes).getCurrentValue());
    }
}
