/*
 * Takes the number typed into a dialog and shows it in the collector screen's count field, then
 * hands that activity to postStartCallback.
 */
package app.ui.callbacks;

import com.talvolia.activities.CollectorActivity;

import app.common.DialogUtils;

public class CollectorIntCallback implements DialogUtils.IntegerCallback {

    private final CollectorActivity collectorActivity;

    public CollectorIntCallback(CollectorActivity collectorActivity) {
        this.collectorActivity = collectorActivity;
    }

    @Override
    public void onIntegerEntered(int value) {
        collectorActivity.countField.updateText(String.valueOf(value));
        CollectorActivity.postStartCallback(collectorActivity);
    }
}
