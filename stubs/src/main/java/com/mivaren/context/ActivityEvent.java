// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

/** A change to an Activity, sent to ActivityListeners. Type: 1 added, 2 updated, 3 removed. */
public class ActivityEvent {
    public static final int ACTIVITY_ADDED = 1;
    public static final int ACTIVITY_UPDATED = 2;
    public static final int ACTIVITY_REMOVED = 3;

    private final Activity activity;
    private final int type;

    public ActivityEvent(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public Activity Activity() {
        return activity;
    }

    public int Type() {
        return type;
    }
}
