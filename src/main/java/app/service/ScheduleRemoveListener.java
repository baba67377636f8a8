package app.service;

import com.mivaren.context.CompletionListener;

public class ScheduleRemoveListener implements CompletionListener {
    public final String scheduleId;
    public final OrganizationService.OrganizationCallback callback;
    public final OrganizationService scheduleService;

    public ScheduleRemoveListener(OrganizationService scheduleService, String scheduleId,
                                  OrganizationService.OrganizationCallback callback) {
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
     * scheduleId goes to dispatcher.setLastName before the callback runs. On failure only the
     * callback hears, with the message.
     */
    @Override public void OnSuccess() {
        scheduleService.dispatcher.setLastName(scheduleId);
        if (null != callback) {
            callback.onSuccess();
        }
    }

}
