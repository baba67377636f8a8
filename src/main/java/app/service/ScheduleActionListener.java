package app.service;

import com.mivaren.context.CompletionListener;

public class ScheduleActionListener implements CompletionListener {
    public final String scheduleId;
    public final OrganizationService.OrganizationCallback callback;
    public final OrganizationService scheduleService;

    public ScheduleActionListener(OrganizationService scheduleService, String scheduleId,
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
     * scheduleId goes to dispatcher.setFirstName before the callback runs. On failure the
     * dispatcher is untouched and only the message is passed on.
     */
    @Override public void OnSuccess() {
        scheduleService.dispatcher.setFirstName(scheduleId);
        if (null != callback) {
            callback.onSuccess();
        }
    }

}
