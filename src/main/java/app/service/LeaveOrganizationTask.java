/*
 * Runs after a background step finishes, to leave an organization and then refresh the service's
 * data. A failed leave logs the reason and reports an error to the caller. A successful leave
 * starts a full refresh, and the caller is told of success whether or not that refresh works.
 */
package app.service;

import com.mivaren.context.Diag;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;

import app.common.BackgroundExecutor;

public class LeaveOrganizationTask implements BackgroundExecutor.Callback {
    public final BWOrganization organization;
    public final FleetService.OrganizationCallback callback;
    public final FleetService service;

    public LeaveOrganizationTask(FleetService service, BWOrganization organization, FleetService.OrganizationCallback callback) {
        this.service = service;
        this.organization = organization;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        FleetManager.LeaveOrg(this.organization.organization(), new CompletionListener() {
            @Override
            public void OnFail(int code, String reason) {
                Diag.e("OrganizationService", "leaveOrganization KO:" + reason);
                if (LeaveOrganizationTask.this.callback != null) {
                    // The failure's code and reason are only logged; the caller always receives
                    // the text "20" on this path.
                    LeaveOrganizationTask.this.callback.onError(String.valueOf(20));
                }
            }

            @Override
            public void OnSuccess() {
                LeaveOrganizationTask.this.service.refreshAll(new CompletionListener() {
                    @Override
                    public void OnFail(int code, String reason) {
                        // A failed refresh resets both refresh timestamps to zero, as if no
                        // refresh had happened. The leave itself succeeded, so the caller is still
                        // told of success.
                        LeaveOrganizationTask.this.service.lastGroupsRefresh = 0L;
                        LeaveOrganizationTask.this.service.lastFullRefresh = 0L;
                        if (LeaveOrganizationTask.this.callback != null) {
                            LeaveOrganizationTask.this.callback.onSuccess();
                        }
                    }

                    @Override
                    public void OnSuccess() {
                        if (LeaveOrganizationTask.this.callback != null) {
                            LeaveOrganizationTask.this.callback.onSuccess();
                        }
                    }
                });
            }
        });
    }
}
