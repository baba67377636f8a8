/*
 * Stores the drive-monitoring mode as an enum ordinal in a preference store and answers questions
 * about a given mode. migrateLegacyPrefs must run first because it assigns monitoringPrefs, which
 * getMonitoringMode and setMonitoringMode cast and use. Before that, the store is null. While the
 * data collector is enabled, getMonitoringMode returns MANUAL whatever is stored.
 */
package app.common;

import android.content.Context;

import prefs.KeyValueStore;
import prefs.PreferenceStore;

public class MonitoringModeManager {
    /**
     * The ordinal is what gets stored, so reordering or inserting constants changes the meaning of
     * saved values; MANUAL is saved as 1, for example.
     */
    public static enum MonitoringMode {
        AUTOMATIC,
        MANUAL,
        UNMONITORED,
        AUTOMATIC_FORCED,
        MANUAL_FORCED,
        UNMONITORED_FORCED,
        MUTED,
        MUTED_FORCED
    }

    public static KeyValueStore monitoringPrefs;

    public static MonitoringMode getMonitoringMode(Context context) {
        if (AppConfig.isDataCollectorEnabled(context)) {
            return MonitoringMode.MANUAL;
        }

        // With no stored value this returns AUTOMATIC (ordinal 0). A stored number outside 0 to 7
        // throws ArrayIndexOutOfBoundsException.
        return MonitoringMode.values()[((PreferenceStore) monitoringPrefs).preferences.getInt("keyEngineMonitoringMode", MonitoringMode.AUTOMATIC.ordinal())];
    }


    // reads the old Manual Monitoring Toggle and converts it to the new MonitoringMode system
    public static void migrateLegacyPrefs(Context context) {
        // time to migrate to the new system, if needed
        monitoringPrefs = PreferenceStore.of(context);
        // The migration runs only while the old key exists, and removing the key afterwards makes
        // it run once. An old true becomes MANUAL, and false becomes AUTOMATIC.
        if (((PreferenceStore) monitoringPrefs).preferences.contains("keyManualDriveDetection")) {
            boolean isManualMode = ((PreferenceStore) monitoringPrefs).preferences.getBoolean("keyManualDriveDetection", false);
            if (isManualMode) {
                setMonitoringMode(MonitoringMode.MANUAL);
            } else {
                setMonitoringMode(MonitoringMode.AUTOMATIC);
            }
            ((PreferenceStore) monitoringPrefs).preferences.edit().remove("keyManualDriveDetection").apply();
        }
    }

    public static boolean isManualMode(MonitoringMode monitoringMode) {
        return monitoringMode == MonitoringMode.MANUAL || monitoringMode == MonitoringMode.MANUAL_FORCED;
    }

    public static boolean isActiveMode(MonitoringMode mode) {
        // Four of the eight modes count as active; UNMONITORED, MUTED and their forced variants do
        // not.
        switch (mode) {
            case AUTOMATIC:
            case AUTOMATIC_FORCED:
            case MANUAL:
            case MANUAL_FORCED:
                return true;
            default:
                return false;
        }
    }

    public static String getMonitoringModeName(Context context) {
        // Each of the eight constants has a case, and each name matches the constant's own name.
        String name = "";
        switch (getMonitoringMode(context)) {
            case AUTOMATIC:
                name = "AUTOMATIC";
                break;
            case AUTOMATIC_FORCED:
                name = "AUTOMATIC_FORCED";
                break;
            case MANUAL:
                name = "MANUAL";
                break;
            case MANUAL_FORCED:
                name = "MANUAL_FORCED";
                break;
            case UNMONITORED:
                name = "UNMONITORED";
                break;
            case MUTED:
                name = "MUTED";
                break;
            case UNMONITORED_FORCED:
                name = "UNMONITORED_FORCED";
                break;
            case MUTED_FORCED:
                name = "MUTED_FORCED";
                break;
        }
        return name;
    }

    /**
     * True while drives are recorded (automatic or manual, forced or not); the monitoring toggle
     * shows it.
     */
    public static boolean isMonitoring(MonitoringMode mode) {
        // Same result as isActiveMode.
        return isActiveMode(mode);
    }

    public static boolean isMonitorDriveEnabled(MonitoringMode mode) {
        // Same result as isActiveMode.
        return isActiveMode(mode);
    }

    public static boolean isManual(MonitoringMode mode) {
        // Same result as isManualMode.
        return isManualMode(mode);
    }

    public static boolean isManualDriveEnabled(MonitoringMode mode) {
        // Same result as isManualMode.
        return isManualMode(mode);
    }

    /**
     * Automatic drive detection works from the activity recognition permission; manual and
     * unmonitored modes don't need it.
     */
    public static boolean needsActivityRecognition(MonitoringMode mode) {
        return mode == MonitoringMode.AUTOMATIC || mode == MonitoringMode.AUTOMATIC_FORCED;
    }

    public static boolean requiresPermissions(MonitoringMode mode) {
        // Same result as needsActivityRecognition.
        return needsActivityRecognition(mode);
    }

    public static boolean isNotUnmonitored(MonitoringMode mode) {
        // Only plain UNMONITORED returns false; UNMONITORED_FORCED and both MUTED modes return
        // true.
        return MonitoringMode.UNMONITORED != mode;
    }

    /**
     * apply writes in the background, and later reads through the same store see the new value at
     * once.
     */
    public static void setMonitoringMode(MonitoringMode newValue) {
        ((PreferenceStore) monitoringPrefs).preferences.edit().putInt("keyEngineMonitoringMode", newValue.ordinal()).apply();
    }
}
