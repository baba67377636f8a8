/*
 * Stores the key passed at application start in a static field; init does nothing else and does
 * not use the context.
 */
package sdk;

import android.content.Context;

/**
 * Early set-up of the telematics SDK, called by BWApplication.onCreate before anything else uses
 * it. The SDK here is the in-process stand-in, which needs nothing before Engine.Init beyond the
 * key the app will start it with; the key is kept for the SDK's own use.
 */
public final class SdkInitializer {
    /**
     * Stays null until init runs; each later call replaces the key.
     */
    private static String apiKey;

    private SdkInitializer() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }
}
