/*
 * Handles the result of joining a group. A successful join triggers fleetService.refreshAll, and
 * the caller is told of success whether or not the refresh works. A failed join is logged and
 * reported as "15-<result>".
 */
package app.service;

import com.mivaren.context.Diag;
import com.mivaren.context.CompletionListener;

public class OrganizationJoinListener implements CompletionListener {

    public final FleetService.OrganizationCallback callback;
    public final FleetService fleetService;

    public OrganizationJoinListener(FleetService fleetService, FleetService.OrganizationCallback callback ) {
        this.fleetService = fleetService;
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        fleetService.refreshAll(new CompletionListener() {
            @Override
            public void OnSuccess() {
                // After a successful refresh, only the score fetch time is reset to 0.
                fleetService.scoreService.lastFetch = 0;
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void OnFail(int result, String errMsg) {
                // A failed refresh resets both refresh timestamps to 0 but still reports success,
                // since the join itself went through.
                fleetService.lastGroupsRefresh = 0;
                fleetService.lastFullRefresh = 0;
                if (callback != null)
                    callback.onSuccess();
            }
        });
    }

    @Override
    public void OnFail(int result, String errMsg) {
        Diag.e("OrganizationService", "joinGroup KO:" + errMsg);
        if (callback != null)
            callback.onError(15 + "-" + result);
    }
}
