package app.service;

/**
 * Forwards to the listener's callback, which is read again on each call. A null callback is
 * skipped.
 */
public class ForwardingListener2 implements TripService.TripsCallback {
    public final StopClickListener listener;

    public ForwardingListener2(StopClickListener listener1) {
        this.listener = listener1;
    }

    @Override // app.service.TripService.TripsCallback
    public void onFail(String errorMessage) {
        TripService.TripsCallback tripsCallback = this.listener.callback;
        if (tripsCallback != null) {
            tripsCallback.onFail(errorMessage);
        }
    }

    @Override // app.service.TripService.TripsCallback
    public void onSuccess() {
        TripService.TripsCallback tripsCallback = this.listener.callback;
        if (tripsCallback != null) {
            tripsCallback.onSuccess();
        }
    }
}
