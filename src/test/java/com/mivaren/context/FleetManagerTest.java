package com.mivaren.context;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FleetManagerTest {
    private final List<String> seen = new ArrayList<>();
    private final List<Integer> jobIds = new ArrayList<>();

    @After
    public void tearDown() {
        SdkSeed.reset();
    }

    private QueryHandler<Integer> ids() {
        return new QueryHandler<Integer>() {
            public void Result(Integer id) {
                jobIds.add(id);
            }

            public void OnFail(int code, String message) {
                seen.add("fail " + code);
            }
        };
    }

    @Test
    public void jobsWrittenAreReadBackFilteredAndPaged() throws Exception {
        SdkSeed.load(new JSONObject("{\"templates\": [{\"id\": 3, \"orgId\": 7, \"title\": \"Delivery\","
                + " \"job\": {\"tasks\": [{\"title\": \"Signed\", \"type\": \"_boolean_\"}]}}]}"));
        FleetManager.CreateJob(1, 3, 0, ids());
        FleetManager.CreateJob(1, 3, 0, ids());
        FleetManager.CreateJob(1, 3, 0, ids());
        FleetManager.CreateJob(1, 99, 0, ids());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail 404]", seen.toString());
        assertEquals(3, jobIds.size());

        FleetManager.UpdateJobProgress(jobIds.get(1), Job.Progress.done, null);
        FleetManager.UpdateJobTaskBool(jobIds.get(2), "Signed", true, null);
        FleetManager.GetJobs("deliv", null, null, null, Collections.singletonList(3L),
                Collections.singletonList(Job.Progress.backlog), null, 2, 1,
                new PaginatedQueryHandler<ArrayList<Job>>() {
                    public void Result(int page, int pages, int total, ArrayList<Job> jobs) {
                        JobTaskBoolean task = (JobTaskBoolean) jobs.get(0).Tasks().get(0);
                        seen.add(page + "/" + pages + " of " + total + ": first job " + (jobs.get(0).Id() == jobIds.get(0))
                                + ", signed " + task.Value());
                    }

                    public void OnFail(int code, String message) {
                        seen.add("fail " + code);
                    }
                });
        FleetManager.GetJobsUndoneCount(new QueryHandlerCount() {
            public void Result(int total) {
                seen.add("undone " + total);
            }

            public void OnFail(int code, String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail 404, 2/2 of 2: first job true, signed null, undone 2]", seen.toString());
    }
}
