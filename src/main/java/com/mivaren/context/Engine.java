/*
 * A static entry point that applications call to start, query and steer the engine; it holds no
 * state beyond constants. Apart from SdkVersion and the hash check in one Init, each method
 * forwards to EngineManager. The Init overloads differ only in the credentials packed into a
 * DefaultAuthMgr, while the other calls wrap a single ContextEngine method in an anonymous
 * operation and hand it to an EngineManager helper (CkDo, CkDoBool, CkDoInt, CkDispatch or CkQry)
 * that runs it. The int constants are status codes grouped by topic in small numeric ranges.
 */
package com.mivaren.context;

import android.content.Context;
import android.util.Log;

import com.mivaren.util.Digest;

import java.util.ArrayList;
import java.util.Locale;

public class Engine {
    public static final int INIT_FAILURE = 1;
    public static final int INIT_REQUIRED = 2;
    public static final int INIT_SUCCESS = 0;

    public static final int LOCATION_PERMISSION_GRANTED = 20;
    public static final int LOCATION_PERMISSION_DENIED = 21;

    public static final int GPS_ENABLED = 10;
    public static final int GPS_DISABLED = 11;

    public static final int PUSH_PERMISSION_GRANTED = 40;
    public static final int PUSH_PERMISSION_DENIED = 41;

    public static final int ACTIVITY_RECOGNITION_PERMISSION_GRANTED = 70;
    public static final int ACTIVITY_RECOGNITION_PERMISSION_DENIED = 71;

    public static final int SDK_UP_TO_DATE = 50;
    public static final int SDK_UPDATE_MANDATORY = 51;
    public static final int SDK_UPDATE_AVAILABLE = 52;

    public static final int SYNCHRONIZED = 60;

    public static final String ACTION_LIFECYCLE = "com.tourmalinelabs.engine.LIFECYLCE";

    // Battery optimization constants
    public static final int BATTERY_OPTIMIZATION_ENABLED = 35;  // Optimization is active
    public static final int BATTERY_OPTIMIZATION_DISABLED = 36; // Optimization is disabled
    public static final int BATTERY_OPTIMIZATION_UNKNOWN = 37;  // Status could not be determined

    // Power save mode constants
    public static final int POWER_SAVE_MODE_ENABLED = 30;  // Device is in power save mode
    public static final int POWER_SAVE_MODE_DISABLED = 31; // Device is not in power save mode
    public static final int POWER_SAVE_MODE_UNKNOWN = 32;  // Status could not be determined

    private static final String LOG_AREA = "Engine";

    /**
     * The token is handed back through AuthClient.OnUpdateToken rather than returned, so
     * RetrieveToken can complete after it returns.
     */
    public interface AuthMgr {
        String UserId();
        void RetrieveToken(AuthClient client);
        void OnInvalidToken(int num, AuthClient client);
    }

    public interface AuthClient {
        void OnUpdateToken(int resultCode, String token, String error);
    }

    public static void Init(Context context, String onDiskId, String userName, String password, MonitoringMode mode,
                            NotificationInfo info, LaunchOptions launchOptions, CompletionListener listener) {
        EngineManager.Init(context, info, onDiskId,
            "Engine Init with usr/pwd", new DefaultAuthMgr(userName, password), mode, launchOptions, listener);
    }

    @Deprecated
    public static void Init(Context context, String userId, MonitoringMode mode,
            NotificationInfo info, CompletionListener listener) {
        // Builds DefaultAuthMgr with no credentials and passes null launch options to
        // EngineManager.Init.
        EngineManager.Init(context, info, userId,
            "Engine Init without identifier", new DefaultAuthMgr(), mode, null, listener);
    }

    public static void Init(Context context, String onDiskId, String hashedIdentifier, MonitoringMode mode,
                            NotificationInfo info, LaunchOptions launchOptions, CompletionListener listener) {
        // Fails before EngineManager is reached: the listener gets code 10 and no engine starts;
        // the listener must be non-null or this path throws NullPointerException.
        if (!Digest.ValidSha256(hashedIdentifier)) {
            listener.OnFail(10, "hashed id is wrong length or contains non hex characters");
            return;
        }

        // The identifier upper-cased is the first credential and Digest.Sha256 of the identifier
        // as passed in, also upper-cased, is the second; Locale.US keeps case mapping independent
        // of the device locale.
        EngineManager.Init(context, info, onDiskId,
            "Engine Init with hashId", new DefaultAuthMgr(hashedIdentifier.toUpperCase(Locale.US),
            Digest.Sha256(hashedIdentifier).toUpperCase(Locale.US)), mode, launchOptions, listener);
    }

    public static boolean IsInitialized() {
        return EngineManager.IsRunning();
    }

    public static String SdkVersion() {
        // A fixed literal; it does not consult the engine or EngineManager.
        return "17.4.22052301";
    }

    public static boolean IsSynchronized() {
        // What this returns when no engine is available is decided inside EngineManager.CkDoBool,
        // not here.
        return EngineManager.CkDoBool(new EngineManager.BoolEngOp() {
            public boolean Do(ContextEngine engine) {
                return engine.IsSynchronized();
            }
        });
    }

    public static boolean IsMonitoringDrives() {
        return EngineManager.CkDoBool(new EngineManager.BoolEngOp() {
            public boolean Do(ContextEngine engine) {
                return engine.IsMonitoringDrives();
            }
        });
    }

    /**
     * The parameter is final so the anonymous EngOp can capture it; no result or completion comes
     * back to the caller.
     */
    public static void MonitorDrives(final boolean monitorDrives) {
        EngineManager.CkDo(new EngineManager.EngOp() {
            public void Do(ContextEngine engine) {
                engine.MonitorDrives(monitorDrives);
            }
        });
    }

    /**
     * Order matters: CurrentActivityType maps the engine's int to a constant by position, so
     * inserting or reordering constants changes that mapping.
     */
    public enum ActivityType {
        OTHER,
        TRANSPORTATION,
        WALKING,
        STILL,
        HI_SPEED,
        TELEMATICS,
        STATIONARY
    }

    public static ActivityType CurrentActivityType() {
        int num = EngineManager.CkDoInt(new EngineManager.IntEngOp() {
            public int Do(ContextEngine engine) {
                return engine.CurrentActivityType();
            }
        });

        try {
            // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException, which is caught so
            // the method falls back to OTHER; e.g. 3 gives STILL, while 7 or -1 gives OTHER.
            ActivityType t = ActivityType.values()[num];
            return t;
        } catch (Exception e) { }

        return ActivityType.OTHER;
    }

    public static void SetPushToken(final String token, final CompletionListener l) {
        // The listener goes both to CkDispatch and to PutDevice, unlike CkDo calls that take no
        // listener.
        EngineManager.CkDispatch(l, new EngineManager.EngOp() {
            public void Do(ContextEngine engine) {
                // The Device object exists only for the verbose log line; PutDevice receives the
                // raw token string.
                Device d = new Device(token);
                Log.v(LOG_AREA, "Putting device "+d.ToJsonStr());
                engine.PutDevice(token, l);
            }
        });
    }

    public static int WifiUploadDelay() {
        return EngineManager.CkDoInt(new EngineManager.IntEngOp() {
            public int Do(ContextEngine engine) {
                return engine.WifiUploadDelay();
            }
        });
    }

    /**
     * Setter overload of the same name; the value is forwarded unchanged, with no range check
     * here.
     */
    public static void WifiUploadDelay(final int wifiUploadDelay) {
        EngineManager.CkDo(new EngineManager.EngOp() {
            public void Do(ContextEngine engine) {
                engine.WifiUploadDelay(wifiUploadDelay);
            }
        });
    }

    public static String DeviceId(Context context) {
        return EngineManager.DeviceId(context);
    }

    public enum MonitoringMode {
        AUTOMATIC,
        MANUAL,
        UNMONITORED
    }

    public static void Destroy(Context context, CompletionListener listener) {
        EngineManager.Destroy(context, false, listener);
    }

    public static void CheckSdkUpdateStatus(final QueryHandler<ArrayList<SdkUpdateStatus>> handler) {
        // The same handler is given to CkQry and to the engine query, so results arrive through
        // the handler rather than a return value.
        EngineManager.CkQry(handler, new EngineManager.EngOp() {
            public void Do(ContextEngine engine) {
                engine.CheckSdkUpdateStatus(handler);
            }
        });
    }

    public static void QueryClientConfigs(final QueryHandler<ArrayList<ClientConfig>> handler) {
        EngineManager.CkQry(handler, new EngineManager.EngOp() {
            public void Do(ContextEngine engine) {
                engine.QueryClientConfigs(handler);
            }
        });
    }
}
