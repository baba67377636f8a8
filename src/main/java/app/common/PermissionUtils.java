/*
 * Interprets the arrays a permission request returns, granting only when every result code equals
 * PERMISSION_GRANTED; the permission names are never inspected.
 */
package app.common;

import android.Manifest;
import android.content.pm.PackageManager;

/**
 * Reads the results of a permission request.
 */
public class PermissionUtils {

    public static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * True only when there is at least one result and every result is granted. A cancelled
     * request comes back with empty arrays and counts as refused.
     */
    public static boolean allGranted(String[] permissions, int[] grantResults) {
        // A null names array also fails, although the names are otherwise ignored; for example,
        // results {GRANTED, DENIED} return false at the second element.
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the same answer as allGranted for every input.
     */
    public static boolean isGranted(String[] permissions, int[] grantResults) {
        return allGranted(permissions, grantResults);
    }
}
