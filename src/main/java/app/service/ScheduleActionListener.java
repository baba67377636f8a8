package app.service;

import com.mivaren.context.CompletionListener;

public class ScheduleActionListener implements CompletionListener {
    public final String scheduleId;
    public final FleetService.OrganizationCallback callback;
    public final FleetService scheduleService;

    public ScheduleActionListener(FleetService scheduleService, String scheduleId,
                                  FleetService.OrganizationCallback callback) {
        this.scheduleService = scheduleService;
        this.scheduleId = scheduleId;
        this.callback = callback;
    }

    @Override public void OnFail(int i, String s) {
        if (null != callback) {
            callback.onError(s);
        }
    }

    /**
     * scheduleId goes to the account's setFirstName before the callback runs. On failure the
     * account is untouched and only the message is passed on.
     */
    @Override public void OnSuccess() {
        scheduleService.account.setFirstName(scheduleId);
        if (null != callback) {
            callback.onSuccess();
        }
    }

}
