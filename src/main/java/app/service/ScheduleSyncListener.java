/*
 * Handles the server result of adding a schedule. On success it saves the schedule locally and
 * reports either success or a save error to the item callback. On failure it reports the server's
 * reason. Every outcome is logged with the schedule's organization id.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class ScheduleSyncListener implements CompletionListener {
    public final LogoutManager.ItemCallback callback;
    public final LogoutManager service;
    public final BWSchedule schedule;


    public ScheduleSyncListener(LogoutManager service, BWSchedule schedule, LogoutManager.ItemCallback syncCallback) {
        this.service = service;
        this.schedule = schedule;
        this.callback = syncCallback;
    }

    @Override
    public void OnSuccess() {
        Diag.i("SyncUpService", new StringBuilder().append("AddSchedule OK: ").append(this.schedule.getOrgId()).toString());
        // If the local save returns false, the caller sees an error even though the server
        // accepted the schedule.
        if (this.service.databaseHelper.saveSchedule(this.schedule)) {
            Diag.i("SyncUpService", new StringBuilder().append("saveOrUpdateSyncedSchedule OK: ").append(this.schedule.getOrgId()).toString());
            if (this.callback != null) {
                this.callback.onSuccess();
            }
        } else {
            String err = new StringBuilder().append("saveOrUpdateSyncedSchedule KO: ").append(this.schedule.getOrgId()).toString();
            Diag.d("SyncUpService", err);
            if (this.callback != null) {
                this.callback.onError(err);
            }
        }
    }

    @Override
    public void OnFail(int code, String reason) {
        // For organization 7 the message reads "AddSchedule KO: 7 -> " followed by the reason; the
        // failure code is not included.
        String err = new StringBuilder().append("AddSchedule KO: ").append(this.schedule.getOrgId()).append(" -> ").append(reason)
                .toString();
        Diag.d("SyncUpService", err);
        if (this.callback != null) {
            this.callback.onError(err);
        }
    }

}
