/*
 * Receives activity-listener callbacks from the engine. Registration success and failure are only
 * logged. Each activity event is handed to the trip service, which is fetched from the service
 * factory for the application context.
 */
package app.bootstrap;

import com.talvolia.common.BWApplication;
import com.mivaren.context.ActivityEvent;
import com.mivaren.context.ActivityListener;
import com.mivaren.context.Diag;

import app.service.ServiceFactory;
import app.service.TripService;

/**
 * Activity listener for the application life cycle. Passes each activity event
 * to the trip service.
 */
public class AppActivityListener implements ActivityListener {
    private final BWApplication app;

    public AppActivityListener(BWApplication app) {
        this.app = app;
    }

    @Override
    public void RegisterSucceeded() {
        Diag.i("BWApplication", "startActivityListener OK");
    }

    @Override
    public void RegisterFailed(int error) {
        Diag.i("BWApplication", "startActivityListener KO: " + error);
    }

    @Override
    public void OnEvent(ActivityEvent evt) {
        try {
            // The service is looked up again on every event instead of being kept in a field; the
            // cast throws if id 16 resolves to a different type.
            TripService service = (TripService) ServiceFactory.getInstance(this.app.getApplicationContext()).getService(16);
            Diag.d("BWApplication", "Got activity event: " + evt.toString());
            service.onActivityEvent(evt);
        }
        catch (Exception e) {
            // A failure is logged together with the event and then rethrown, so the caller still
            // receives the exception.
            Diag.w("BWApplication", "Error handling activityEvent: " + evt.toString());
            throw e;
        }
    }
}
