/*
 * Handles the result of an expected-schedules query. A failure is logged and reported to the
 * listener as a coded string. A success hands the schedule list to SuggestedScheduleApplier on the
 * background executor, and the applier later notifies the same listener.
 */
package app.service;

import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Schedule;

import java.util.ArrayList;

import app.common.BackgroundExecutor;

public class ExpectedSchedulesQueryHandler implements QueryHandler
{
    public final FleetService service;
    public final FleetService.OrganizationCallback listener;

    public ExpectedSchedulesQueryHandler(FleetService fs, FleetService.OrganizationCallback l)
    {
        service = fs;
        listener = l;
    }

    @Override
    public void OnFail(int code, String message)
    {
        Diag.e("OrganizationService", "GetExpectedSchedules KO:" + message);
        if (listener != null)
        {
            // The message is "13-" followed by the failure code, so code 404 gives "13-404".
            listener.onError(
                    String.valueOf(13)
                            + "-" + String.valueOf(code));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void Result(Object result)
    {
        ArrayList<Schedule> schedules = (ArrayList<Schedule>)result;
        Diag.i("OrganizationService", "GetExpectedSchedules OK: " + schedules.size() + " schedules");
        // The database work runs off the callback thread, and passing this lets the applier reach
        // both the service and the listener.
        BackgroundExecutor.execute(
                new SuggestedScheduleApplier(this, schedules));
    }
}
