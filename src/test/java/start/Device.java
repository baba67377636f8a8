/*
 * Resets the app's static singletons and caches, then stores a fixed ANDROID_ID, and only after
 * both runs the app's own onCreate.
 */
package start;

import android.provider.Settings;

import com.talvolia.common.BWApplication;

/**
 * The app on a device, for the start command and the tests (robolectric.properties names it): a device has an
 * ANDROID_ID before any app starts, Robolectric's has none. Each test is a new process of the app, but Robolectric
 * keeps static fields between the tests of a JVM: the app's process-wide singletons start empty here, as in a new
 * process.
 */
public class Device extends BWApplication {
    @Override
    public void onCreate() {
        // These resets come before super.onCreate, so the app's startup finds the fields empty
        // rather than holding objects from an earlier test in the same JVM.
        app.service.ServiceFactory.instance = null;
        app.service.DatabaseHelper.database = null;
        prefs.PreferenceStore.instance = null;
        prefs.PreferenceCache.instance = null;
        app.common.Account.instance = null;
        app.common.CacheManager.instance = null;
        app.ui.ScheduleSwipeFragment.currentIndex = 0;
        media.MediaCache.caches.clear();
        try {
            // LocalBroadcastManager keeps its singleton in the private static field mInstance and
            // has no public reset, so reflection nulls it; otherwise receivers registered by an
            // earlier test would stay attached.
            java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class
                    .getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Failing here stops the run instead of letting a test go on with a leftover broadcast
            // instance.
            throw new IllegalStateException(e);
        }
        // This is written before super.onCreate so that any read of ANDROID_ID during the app's
        // startup finds a value.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        super.onCreate();
    }
}
