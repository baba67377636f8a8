package app.ui.callbacks;

import android.os.Bundle;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;

import analytics.AnalyticsHost;
import records.TripRecord;
import reports.CrashReport;
import reports.CrashReportHost;
import sync.DataSyncTask;

// Shared adapter: each callback casts the wrapped object to the type it expects
public final class MultiCallbackAdapter implements BWApplication.LogoutListener, AnalyticsHost.AnalyticsCallback, AnalyticsEventLogger, CrashReportHost {
    /**
     * Each callback casts this object to its own type. Invoking a callback whose type does not
     * match throws ClassCastException.
     */
    private final Object wrappedObject;

    public MultiCallbackAdapter(Object wrappedObject) {
        this.wrappedObject = wrappedObject;
    }

    @Override
    public final Object perform() {
        DataSyncTask syncTask = (DataSyncTask) this.wrappedObject;

        // Every stored record is queued for upload, each with 1 as the second argument. perform
        // returns null.
        for (TripRecord r : syncTask.recordStore.getAll()) {
            syncTask.uploader.enqueue(r, 1);
        }
        return null;
    }

    @Override
    public final void onResult(boolean success) {
        DeepLinkActivity deepLinkActivity = (DeepLinkActivity) this.wrappedObject;
        // The outcome is logged before the activity finishes with a matching result.
        com.mivaren.context.Diag.d("DeepLinkActivity", new StringBuilder().append("Deep Link: logged out -> ")
                .append(success ? "SUCCESS" : "ERROR").toString());

        if (success) {
            deepLinkActivity.finishWithResult(true, "Logout success");
        } else {
            deepLinkActivity.finishWithResult(false, "Logout failed");
        }
    }

    @Override
    public final void logEvent(String name, Bundle bundle) {
        // The call is delegated to the wrapped AnalyticsDeferredProxy.
        AnalyticsDeferredProxy.b((AnalyticsDeferredProxy) this.wrappedObject, name, bundle);
    }

    @Override
    public final Object then(CrashReport report) {
        // The result of the wrapped SessionReportingCoordinator is returned unchanged.
        return SessionReportingCoordinator.a((SessionReportingCoordinator) this.wrappedObject, report);
    }
}
