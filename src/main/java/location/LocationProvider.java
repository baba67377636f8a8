/*
 * Builds an already-completed Task from the LocationManager. It returns the freshest last-known
 * fix among the enabled providers, or null when none has one. A missing permission makes the task
 * fail instead of throwing.
 */
package location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The device's last known location, as a Task like the fused location client's lastLocation
 * (play-services-location is not on the class path): the newest fix of the system providers, or
 * null when none has one. Callers hold the location permission.
 */
public class LocationProvider {

    public final Context context;

    public LocationProvider(Context context) {
        this.context = context;
    }

    /**
     * The lint check is suppressed because a missing permission surfaces here as a
     * SecurityException, which is caught below.
     */
    @SuppressLint("MissingPermission")
    public Task<Location> getClient() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // getProviders(true) lists only the enabled providers.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                // The newest fix by getTime wins. On equal times, the one seen first is kept.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            // The task is completed before it is returned, so listeners added later run right away
            // with the result.
            source.setResult(best);
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
