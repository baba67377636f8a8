/*
 * Formats a distance value with the activity's application context and writes the text to the
 * query handler's target view.
 */
package com.talvolia.activities;

import app.service.Units;

public class StatusValueUpdater implements Runnable {

    public final Double value;
    public final StatusActivity.DistanceQueryHandler owner;

    public StatusValueUpdater(final StatusActivity.DistanceQueryHandler owner, final Double value) {
        this.owner = owner;
        this.value = value;
    }
    @Override
    public void run() {
        owner.target.updateText(Units.formatDistance(owner.activity.getApplicationContext(), value));
    }
}
