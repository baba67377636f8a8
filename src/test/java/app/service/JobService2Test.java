/*
 * Runs JobService2 on jobs loaded into SdkSeed: twelve backlog jobs, number 12 titled "Pickup",
 * and a done job 20 with a required-on-done text task. setUp sets the service's context,
 * broadcaster, filter and page counters directly. The callbacks append to seen, so each test
 * checks the whole order of outcomes as one string. The tests cover paging and query filtering,
 * refusing a task update on a done job, and keeping or rolling back a progress change.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivaren.context.Job;
import com.mivaren.context.SdkSeed;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWJobTaskText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobService2Test {
    private JobService2 service;
    private final List<String> seen = new ArrayList<>();

    /**
     * Records hasMore together with the job count at the moment of the callback, so the trace
     * shows what each page added.
     */
    private final JobService2.BooleanCallback more = new JobService2.BooleanCallback() {
        public void onError(String errorMessage) {
            seen.add("error " + errorMessage);
        }

        public void onResult(boolean hasMore) {
            seen.add("more " + hasMore + " with " + service.jobs.size());
        }
    };

    @Before
    public void setUp() throws Exception {
        JSONArray jobs = new JSONArray();
        for (int i = 1; i <= 12; i++) {
            jobs.put(new JSONObject().put("id", i).put("title", i == 12 ? "Pickup" : "Delivery " + i).put("progress", "backlog"));
        }
        jobs.put(new JSONObject("{\"id\": 20, \"title\": \"Signed off\", \"progress\": \"done\", \"tasks\": [{\"id\": 4,"
                + " \"title\": \"Signature\", \"type\": \"_text_\", \"requiredOnDone\": true, \"value\": \"J. Doe\"}]}"));
        SdkSeed.load(new JSONObject().put("jobs", jobs));
        // Built as ServiceFactory builds service 31.
        Application app = RuntimeEnvironment.getApplication();
        service = new JobService2();
        service.context = app;
        service.broadcaster = LocalBroadcastManager.getInstance(app);
        service.filter = new BWJobFilter();
        // Both counters start at 1, as before any page has been loaded.
        service.currentPage = 1;
        service.pageCount = 1;
    }

    @After
    public void tearDown() {
        SdkSeed.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesAppendUntilTheLastAndTheQueryFilters() {
        service.loadJobs(true, more);
        idle();
        service.loadMoreJobs(more);
        idle();
        service.loadMoreJobs(more);
        // The first page brings 10 jobs with more to come, and the second brings the total to 12
        // and reports no more. The third call, made without idling, still reports false at once
        // and adds nothing.
        assertEquals("[more true with 10, more false with 12, more false with 12]", seen.toString());
        // The twelfth job is marked as loaded on page 2.
        assertEquals(2, service.jobs.get(11).getPage());

        // The lowercase query still matches the job titled "Pickup".
        service.getFilter().setQuery("pickup");
        service.loadJobs(false, more);
        idle();
        // Jobs not in the fresh first page stay, after it and outside paging.
        assertEquals("Pickup", service.jobs.get(0).getTitle());
        assertEquals(12, service.jobs.size());
        // The 11 jobs that did not match the query are kept after the match, with page -1.
        assertEquals(-1, service.jobs.get(1).getPage());
        service.loadJobs(true, more);
        idle();
        // A reload with true replaces the list, leaving only the matching job.
        assertEquals(1, service.jobs.size());
    }

    @Test
    public void requiredOnDoneTaskOfADoneJobIsNotCleared() {
        service.fetchJob(20, new JobService2.JobCallback() {
            public void onError(String errorMessage) {
                seen.add("error " + errorMessage);
            }

            public void onJob(BWJob job) {
                // A job fetched on its own reports page -1, since it came from no page.
                seen.add("job " + job.getId() + " page " + job.getPage());
            }
        });
        idle();
        // Job 20 is done and task 4 is requiredOnDone. The update is refused with code 192 before
        // any looper pass, and the task keeps its value.
        service.updateJobTaskText(20, 4, "Signature", "J. Doe", null, new JobService2.ProgressCallback() {
            public void onSuccess() {
                seen.add("cleared");
            }

            public void onError(String reason, int code) {
                seen.add("refused " + code);
            }
        });
        assertEquals("[job 20 page -1, refused 192]", seen.toString());
        assertEquals("J. Doe", ((BWJobTaskText) service.getJobById(20).getTasks().get(0)).getCurrentValue());
    }

    @Test
    public void progressChangeIsKeptOnSuccessAndRolledBackOnFailure() {
        JobService2.ProgressCallback report = new JobService2.ProgressCallback() {
            public void onSuccess() {
                seen.add("updated");
            }

            public void onError(String reason, int code) {
                seen.add(reason + " " + code);
            }
        };
        // A null callback is accepted here; only the loaded list matters.
        service.loadJobs(true, null);
        idle();
        int first = service.jobs.get(0).getId();
        int second = service.jobs.get(1).getId();
        service.updateJobProgress(first, Job.Progress.backlog, Job.Progress.progressing, report);
        idle();
        // A successful change from backlog to progressing is kept on the job.
        assertEquals(Job.Progress.progressing, service.getJobById(first).getProgress());

        // With the seed cleared, the server-side update cannot succeed.
        SdkSeed.reset();
        // The job is first moved to done locally, and the failing update then returns it to the
        // from-state, backlog.
        JobService2.setJobProgress(service, second, Job.Progress.done);
        service.updateJobProgress(second, Job.Progress.backlog, Job.Progress.done, report);
        idle();
        // The failure reaches the callback as "UpdateJobProgress KO: to 'done'" with code 0.
        assertEquals("[updated, UpdateJobProgress KO: to 'done' 0]", seen.toString());
        assertEquals(Job.Progress.backlog, service.getJobById(second).getProgress());
    }
}
