/*
 * Stores the reported undone-job total in service.lastUpdateTime and broadcasts JOB_UNDONE_UPDATE
 * so receivers can reread it; failures are silently ignored.
 */
package app.service;

import android.content.Intent;

import com.mivaren.context.QueryHandlerCount;

public class JobUndoneCountHandler implements QueryHandlerCount {
    public final JobService2 service;
    public JobUndoneCountHandler(JobService2 service) {
        this.service = service;
    }
    @Override
    public void Result(int total) {
        service.lastUpdateTime = total;
        service.broadcaster.sendBroadcast(new Intent("com.talvolia.broadcast.JOB_UNDONE_UPDATE"));
    }
    @Override
    public void OnFail(int errorCode, String error) {
    }
}
