// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * Runs the engine: this device stand-in has no sensors or servers; its drives, events and
 * locations come from SdkSeed. Init signs the user in to the store, answers the listener and
 * sends the lifecycle broadcasts 0 (started), the device's location and activity recognition
 * permissions and GPS state (20/21, 70/71, 10/11), then 60 (synchronized).
 */
public class EngineManager {
    public interface EngOp {
        void Do(ContextEngine engine);
    }

    public interface BoolEngOp {
        boolean Do(ContextEngine engine);
    }

    public interface IntEngOp {
        int Do(ContextEngine engine);
    }

    private static volatile ContextEngine engine;

    public static void Init(final Context context, NotificationInfo info, String onDiskId, String logLabel,
                            Engine.AuthMgr auth, Engine.MonitoringMode mode, LaunchOptions launchOptions,
                            final CompletionListener listener) {
        Diag.i("EngineManager", logLabel);
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Store store = Store.get();
        store.signIn(auth.UserId());
        final ContextEngine e = new ContextEngine(mode);
        engine = e;
        store.ok(listener);
        store.post(() -> {
            lifecycle(app, Engine.INIT_SUCCESS);
            lifecycle(app, granted(app, Manifest.permission.ACCESS_FINE_LOCATION)
                    ? Engine.LOCATION_PERMISSION_GRANTED : Engine.LOCATION_PERMISSION_DENIED);
            lifecycle(app, granted(app, Manifest.permission.ACTIVITY_RECOGNITION)
                    ? Engine.ACTIVITY_RECOGNITION_PERMISSION_GRANTED : Engine.ACTIVITY_RECOGNITION_PERMISSION_DENIED);
            LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            lifecycle(app, location != null && location.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? Engine.GPS_ENABLED : Engine.GPS_DISABLED);
            e.synced = true;
            lifecycle(app, Engine.SYNCHRONIZED);
        });
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void lifecycle(Context context, int state) {
        Intent i = new Intent(Engine.ACTION_LIFECYCLE);
        i.putExtra("state", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static boolean IsRunning() {
        return engine != null;
    }

    /** A random id made on first use and kept in this app's preferences. */
    public static String DeviceId(Context context) {
        SharedPreferences p = context.getSharedPreferences("com.mivaren.context.engine", Context.MODE_PRIVATE);
        String id = p.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static void Destroy(Context context, boolean wipe, CompletionListener listener) {
        engine = null;
        if (wipe) {
            Store.reset();
        }
        Store.get().ok(listener);
    }

    public static void CkDo(EngOp op) {
        ContextEngine e = engine;
        if (e != null) {
            op.Do(e);
        }
    }

    public static boolean CkDoBool(BoolEngOp op) {
        ContextEngine e = engine;
        return e != null && op.Do(e);
    }

    public static int CkDoInt(IntEngOp op) {
        ContextEngine e = engine;
        return e == null ? 0 : op.Do(e);
    }

    public static void CkDispatch(CompletionListener l, EngOp op) {
        ContextEngine e = engine;
        if (e == null) {
            Store.get().fail(l, Engine.INIT_REQUIRED, "engine not initialized");
        } else {
            op.Do(e);
        }
    }

    public static void CkQry(QueryHandler<?> h, EngOp op) {
        ContextEngine e = engine;
        if (e == null) {
            Store.get().fail(h, Engine.INIT_REQUIRED, "engine not initialized");
        } else {
            op.Do(e);
        }
    }
}
