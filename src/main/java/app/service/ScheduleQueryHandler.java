/*
 * Receives the reply to a schedules query for FleetService. A failure is logged and reported to
 * the ScheduleFetch's callback as 13, a dash and the code. A result list is logged by its size and
 * handed, together with this handler, to a ScheduleSyncTask on the BackgroundExecutor.
 */
package app.service;

import android.util.SparseArray;

import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;

import app.common.BackgroundExecutor;

import java.util.ArrayList;

public class ScheduleQueryHandler implements QueryHandler {
    public final FleetService.ScheduleFetch callbacks;
    public final SparseArray pending;

    public ScheduleQueryHandler(FleetService.ScheduleFetch callbacks, SparseArray pending) {
        this.callbacks = callbacks;
        this.pending = pending;
    }

    @Override
    public void OnFail(int code, String message) {
        Diag.e("OrganizationService", "GetSchedules KO:" + message);
        FleetService.OrganizationCallback callback = callbacks.callback;
        if (callback != null) {
            // For example, code 404 gives the message 13-404.
            callback.onError(String.valueOf(13) + "-" + String.valueOf(code));
        }
    }

    @Override
    public void Result(Object result) {
        ArrayList schedules = (ArrayList) result;
        Diag.i("OrganizationService",
                new StringBuilder().append("GetSchedules OK: ").append(schedules.size()).append(" schedules")
                        .toString());
        BackgroundExecutor.execute(new ScheduleSyncTask(this, schedules));
    }
}
