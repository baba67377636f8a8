package app.service;

/**
 * Relays TagCallback results to the callback held by a TripsQueryHandler. The callback is read
 * when each result arrives, not at construction, so a callback set or cleared later on the handler
 * is honoured, and null drops the result.
 */
public class ForwardingListener2 implements TripService.TagCallback {
    public final TripsQueryHandler listener;

    public ForwardingListener2(TripsQueryHandler listener1) {
        this.listener = listener1;
    }

    @Override // app.service.TripService.TagCallback
    public void onFail(String errorMessage) {
        TripService.TagCallback tripsCallback = this.listener.callback;
        if (tripsCallback != null) {
            tripsCallback.onFail(errorMessage);
        }
    }

    @Override // app.service.TripService.TagCallback
    public void onSuccess() {
        TripService.TagCallback tripsCallback = this.listener.callback;
        if (tripsCallback != null) {
            tripsCallback.onSuccess();
        }
    }
}
