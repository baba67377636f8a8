/*
 * Checks that Engine.Init refuses a hashed id that is not in the expected form and starts with one
 * that is. A local broadcast receiver records the state extra of every lifecycle broadcast, and
 * recorder writes each completion as "ok" or "fail <code>" into one list shared by both calls.
 * Idling the main looper after each Init lets the completion and the broadcasts arrive before the
 * asserts. tearDown destroys the engine so its static state does not carry into another test.
 */
package com.mivaren.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivaren.util.Digest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineTest {
    /**
     * Shared by every listener from recorder, so it keeps the order of completions across the two
     * Init calls.
     */
    private final List<String> results = new ArrayList<>();

    private CompletionListener recorder() {
        return new CompletionListener() {
            public void OnSuccess() {
                results.add("ok");
            }

            public void OnFail(int code, String message) {
                results.add("fail " + code);
            }
        };
    }

    @After
    public void tearDown() {
        EngineManager.Destroy(RuntimeEnvironment.getApplication(), true, null);
    }

    @Test
    public void initRefusesAMalformedHashedIdAndStartsWithAGoodOne() {
        Context ctx = RuntimeEnvironment.getApplication();
        final List<Integer> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                // -1 is recorded if a broadcast arrives without the state extra.
                states.add(i.getIntExtra("state", -1));
            }
        }, new IntentFilter(Engine.ACTION_LIFECYCLE));

        Engine.Init(ctx, "key", "not-a-hash", Engine.MonitoringMode.AUTOMATIC, null, null, recorder());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail 10]", results.toString());
        // The refused call leaves the engine uninitialized, and the full state list below holds
        // only the second start's states, so the refused call broadcast none.
        assertFalse(Engine.IsInitialized());

        // The same call, but with the value Digest.Sha256 returns in place of the malformed id;
        // the list now gains "ok" after the earlier failure.
        Engine.Init(ctx, "key", Digest.Sha256("driver@example.com"), Engine.MonitoringMode.AUTOMATIC, null, null, recorder());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail 10, ok]", results.toString());
        assertTrue(Engine.IsInitialized());
        assertTrue(Engine.IsSynchronized());
        // Started, the device's location and recognition permissions (not granted) and GPS (on), synchronized.
        assertEquals("[0, 21, 71, 10, 60]", states.toString());
    }
}
