/*
 * Popup-menu handler that writes the chosen device position into the collector screen's position
 * field, then calls postStartCallback.
 */
package app.ui.callbacks;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;

public class DevicePositionMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final CollectorActivity collectorActivity;
    private final String[] optionValues;

    public DevicePositionMenuListener(CollectorActivity collectorActivity, String[] optionValues) {
        this.collectorActivity = collectorActivity;
        this.optionValues = optionValues;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // The item id is used directly as an index into optionValues, so menu items must be added
        // with ids 0 to n-1 in array order.
        collectorActivity.positionField.updateText(optionValues[itemId]);
        CollectorActivity.postStartCallback(collectorActivity);
        return true;
    }
}
