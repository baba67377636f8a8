package app.bootstrap;

import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;
import com.mivaren.context.Location;
import com.mivaren.context.LocationListener;

/**
 * Location listener for the application life cycle.
 * Only logs the registration result and location updates.
 */
public class AppLocationListener implements LocationListener {
    /**
     * The application argument is not kept, so this listener holds no state.
     */
    public AppLocationListener(BWApplication app) {
    }

    @Override
    public void RegisterSucceeded() {
        Diag.d("BWApplication", "startLocationListener OK");
    }

    @Override
    public void RegisterFailed(int error) {
        // The error is only logged; nothing here retries the registration.
        Diag.d("BWApplication", "startLocationListener KO: " + error);
    }

    @Override
    public void OnLocationUpdated(Location location) {
        Diag.d("BWApplication", "Got location: " + location);
    }
}
