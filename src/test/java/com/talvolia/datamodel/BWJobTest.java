/*
 * Checks how BWJob turns an SDK Job, parsed from JSON, into what the signed-in user may do and
 * what the job shows. It covers permissions for the assignee, customer and dispatcher roles,
 * progress steps, the vehicle slot and dates, and links loaded from the SDK seed. signIn puts
 * consumer id 7 on the shared Account before each test, so every permission check sees the same
 * user. tearDown resets SdkSeed so seeded jobs and links do not carry into the next test. Every
 * job comes from job(), which always has id 1.
 */
package com.talvolia.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.common.Account;

import com.mivaren.context.Job;
import com.mivaren.context.SdkSeed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BWJobTest {
    /**
     * The user id the tests sign in as; the fixtures put 7 in the role under test and 3 for
     * another person.
     */
    private static final int ME = 7;
    private Application context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        // The permission methods take only a context, so they read the user from this shared
        // Account instance.
        Account.getInstance(context).consumerId = ME;
    }

    @After
    public void tearDown() {
        SdkSeed.reset();
    }

    private static BWJob job(String fields) throws Exception {
        // fields is spliced straight after "id": 1 inside the braces, so it must be empty or start
        // with a comma; for example ", \"title\": \"X\"" gives {"id": 1, "title": "X"}.
        return new BWJob(new Job(new JSONObject("{\"id\": 1" + fields + "}")));
    }

    @Test
    public void permissionsFollowTheUsersPartInTheJob() throws Exception {
        // User 7 is the second of two assignees, so any entry of the list counts; being assigned
        // gives reading and progress editing, and the lock flag applies, but not deletion.
        BWJob assigned = job(", \"assignees\": [{\"id\": 3}, {\"id\": 7}], \"lockedForAssignee\": true");
        assertTrue(assigned.isReadable(context));
        assertTrue(assigned.canEditProgress(context));
        assertTrue(assigned.isLockedForAssignee(context));
        assertFalse(assigned.canDelete(context));

        // The same lock flag set on a job where the user is only the customer does not lock it for
        // them.
        BWJob customerReads = job(", \"customer\": {\"id\": 7}, \"readableByCustomer\": true, \"lockedForAssignee\": true");
        assertTrue(customerReads.isReadable(context));
        assertFalse(customerReads.canEditTasks(context));
        assertFalse(customerReads.isLockedForAssignee(context));

        // Customer write permission alone does not make the job readable, yet it allows editing
        // dates.
        BWJob customerWrites = job(", \"customer\": {\"id\": 7}, \"writableByCustomer\": true");
        assertFalse(customerWrites.isReadable(context));
        assertTrue(customerWrites.canEditDates(context));

        // As dispatcher only, the user may delete the job but neither read it nor edit its entity.
        BWJob dispatched = job(", \"assignees\": [{\"id\": 3}], \"dispatcher\": {\"id\": 7}");
        assertFalse(dispatched.isReadable(context));
        assertFalse(dispatched.canEditEntity(context));
        assertTrue(dispatched.canDelete(context));
    }

    @Test
    public void progressStepsStopAtBothEnds() throws Exception {
        // From backlog there is no earlier step, so the previous progress stays backlog; from done
        // the next stays done.
        BWJob job = job(", \"progress\": \"backlog\"");
        assertEquals(Job.Progress.ready, job.getNextProgress());
        assertEquals(Job.Progress.backlog, job.getPreviousProgress());
        job.setProgress(Job.Progress.done);
        assertEquals(Job.Progress.done, job.getNextProgress());
        assertEquals(Job.Progress.progressing, job.getPreviousProgress());
        // The previous-step label is the same text getProgressString gives for that step.
        assertEquals(BWJob.getProgressString(context, Job.Progress.progressing), job.getPreviousProgressString(context));
    }

    @Test
    public void vehicleSlotAndDatesDecideWhatTheJobShows() throws Exception {
        // With no vehicle key at all there is no slot, nothing counts as missing, and the identity
        // still exists with id 0.
        BWJob noSlot = job("");
        assertFalse(noSlot.hasEntity());
        assertFalse(noSlot.isVehicleMissing());
        assertEquals(0, noSlot.getEntityIdentity().getId());
        assertFalse(noSlot.hasDate());

        // An empty vehicle object is a slot without a vehicle, so it reports missing; a due date
        // on a plain job counts as a date.
        BWJob emptySlot = job(", \"vehicle\": {}, \"dueDate\": 1700000000000");
        assertTrue(emptySlot.hasEntity());
        assertTrue(emptySlot.isVehicleMissing());
        assertTrue(emptySlot.hasDate());
        // An identity built with a null first argument and 2 still leaves the vehicle reported as
        // missing.
        emptySlot.setVehicle(new BWVehicleIdentity(null, 2));
        assertTrue(emptySlot.isVehicleMissing());

        BWJob filled = job(", \"vehicle\": {\"id\": 9}, \"schedulable\": true, \"dueDate\": 1700000000000");
        assertFalse(filled.isVehicleMissing());
        // a schedulable job is dated by its start and end, not its due date
        assertFalse(filled.hasDate());
    }

    @Test
    public void linkedJobsAreHeldWithoutTheirOwnLinks() throws Exception {
        // Job 1 has one link in each direction, and both show up among its links; the relatesTo
        // entry is the one found under Type.relates.
        SdkSeed.load(new JSONObject("{\"jobs\": [{\"id\": 1, \"title\": \"Parent\"}, {\"id\": 2, \"title\": \"Child\"}],"
                + " \"jobLinks\": [{\"subjectJobId\": 1, \"objectJobId\": 2, \"linkType\": \"parentOf\"},"
                + " {\"subjectJobId\": 2, \"objectJobId\": 1, \"linkType\": \"relatesTo\"}]}"));
        BWJob parent = job(", \"title\": \"Parent\"");

        assertEquals(2, parent.getLinks().size());
        BWJobLink link = parent.getLinksOfType(BWJobLink.Type.relates).get(0);
        assertEquals("Child", link.getLinkedJob().getTitle());
        // The job reached through a link is built without its own links, so loading stops one
        // level deep.
        assertTrue(link.getLinkedJob().getLinks().isEmpty());
        // a second job built afterwards gets its links again
        assertEquals(2, job("").getLinks().size());
    }
}
