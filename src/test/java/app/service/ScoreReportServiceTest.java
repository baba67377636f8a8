/*
 * Checks when the score report service contacts the fleet again and when it answers from its
 * cached report. Each test resets the fleet seed and the preference store, seeds a report with a
 * chosen total, and reads what fetch hands to the callback. The cache age is controlled by
 * changing lastFetch directly instead of waiting.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.mivaren.context.SdkSeed;
import com.talvolia.datamodel.BWScoreReport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import prefs.PreferenceStore;

/** B6: the refresh rules of the score report: the five-minute cache, and answers that keep the cached report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScoreReportServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ScoreReportService service;

    @Before
    public void setUp() {
        SdkSeed.reset();
        // Dropping the shared instance makes getInstance build a new store, so preferences from
        // one test do not leak into the next.
        PreferenceStore.instance = null;
        service = new ScoreReportService();
        service.preferences = PreferenceStore.getInstance(context);
    }

    private static void seedReport(int total) throws Exception {
        // Only the total changes between seeds, so the main text shown tells which seed the answer
        // came from.
        SdkSeed.load(new JSONObject("{\"scoreReports\": [{\"current\": {\"total\": " + total + ", \"cool\": 70, \"alert\": 80}}]}"));
    }

    /**
     * Collects every callback as a string, with "none" for a null report, then idles the main
     * looper so callbacks posted there have run before the list is returned.
     */
    private List<String> fetch() {
        List<String> shown = new ArrayList<>();
        service.fetchReport(context, new ScoreReportService.ScoreReportCallback() {
            @Override
            public void onError(String result) {
                shown.add("error " + result);
            }

            @Override
            public void onReport(BWScoreReport report) {
                shown.add(report == null ? "none" : report.getScoreMainText());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void aReportFetchedLessThanFiveMinutesAgoIsServedFromTheCache() throws Exception {
        seedReport(82);
        assertEquals("[82]", fetch().toString());

        SdkSeed.reset();
        seedReport(60);
        // The fleet now holds 60, but the fetch made a moment ago is still fresh, so the cached 82
        // comes back.
        assertEquals("[82]", fetch().toString());

        // Moves the last fetch back 5 × 60 × 1000 = 300000 ms, so the cache is at least five
        // minutes old and the next fetch asks the fleet and gets 60.
        service.lastFetch -= 5 * 60 * 1000L;
        assertEquals("[60]", fetch().toString());

        // After clear there is no cached report, so the next fetch has to go to the fleet.
        service.clear();
        SdkSeed.reset();
        assertNull(service.getCachedReport());
        seedReport(71);
        assertEquals("[71]", fetch().toString());
    }

    @Test
    public void anEmptyAnswerKeepsTheCachedReport() throws Exception {
        // With no seed and nothing cached, the callback gets a null report.
        assertEquals("[none]", fetch().toString());

        seedReport(82);
        // A last fetch at 0 is far older than five minutes, so each fetch after this goes to the
        // fleet.
        service.lastFetch = 0;
        fetch();
        SdkSeed.reset();
        service.lastFetch = 0;
        // The fleet now answers with no report, yet the callback still gets the cached 82.
        assertEquals("[82]", fetch().toString());
    }
}
