/*
 * Popup-menu handler that writes the chosen movement type into the collector screen's movement
 * field, then calls postStartCallback.
 */
package app.ui.callbacks;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;

public class MovementTypeMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final CollectorActivity collectorActivity;
    private final String[] optionValues;

    public MovementTypeMenuListener(CollectorActivity collectorActivity, String[] optionValues) {
        this.collectorActivity = collectorActivity;
        this.optionValues = optionValues;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // The item id indexes optionValues directly, so menu items need ids 0 to n-1 matching the
        // array; a larger id throws ArrayIndexOutOfBoundsException.
        collectorActivity.movementField.updateText(optionValues[itemId]);
        CollectorActivity.postStartCallback(collectorActivity);
        return true;
    }
}
