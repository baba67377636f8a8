package app.service;

import com.mivaren.context.CompletionListener;

public class CallbackCompletionListener implements CompletionListener {
    public final FleetService.ResultCallback callback;

    public CallbackCompletionListener(FleetService fleetService, FleetService.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnFail(int result, String msg) {
        FleetService.ResultCallback cb = callback;
        if (cb != null) {
            cb.onError(msg);
        }
    }

    @Override
    public void OnSuccess() {
        FleetService.ResultCallback cb = callback;
        if (cb != null) {
            cb.onSuccess();
        }
    }
}
