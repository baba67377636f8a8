package start;

import android.provider.Settings;

import com.talvolia.common.BWApplication;

/**
 * The app on a device, for the start command and the tests (robolectric.properties names it): a device has an
 * ANDROID_ID before any app starts, Robolectric's has none.
 */
public class Device extends BWApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        super.onCreate();
    }
}
