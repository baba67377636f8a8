package app.service;

import com.mivaren.context.CompletionListener;

public class ScheduleRemoveListener implements CompletionListener {
    public final String scheduleId;
    public final FleetService.OrganizationCallback callback;
    public final FleetService scheduleService;

    public ScheduleRemoveListener(FleetService scheduleService, String scheduleId,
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
     * scheduleId goes to the account's setLastName before the callback runs. On failure only the
     * callback hears, with the message.
     */
    @Override public void OnSuccess() {
        scheduleService.account.setLastName(scheduleId);
        if (null != callback) {
            callback.onSuccess();
        }
    }

}
