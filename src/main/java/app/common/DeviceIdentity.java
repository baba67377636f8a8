/*
 * Derives a per-device UUID from the ANDROID_ID setting and caches it in a static field, so later
 * calls return at once.
 */
package app.common;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdentity {
    public static UUID deviceUuid;

    public static void loadDeviceUuid(Context context) {
        if (deviceUuid != null) {
            return;
        }

        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        byte[] data;
        try {
            data = androidId.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            // The fallback is a random UUID, so it differs on each process start instead of
            // staying tied to the device.
            deviceUuid = UUID.randomUUID();
            e.getStackTrace().toString();
            return;
        }

        // nameUUIDFromBytes hashes the bytes, so the same ANDROID_ID always yields the same UUID.
        deviceUuid = UUID.nameUUIDFromBytes(data);
    }
}
