/*
 * Popup-menu handler for the collector screen's rate picker. Item ids 0, 1 and 2 select low,
 * medium and high; each choice is shown in the rate field as its string resource and passed to
 * ActivityManager.SetActivityRate.
 */
package app.ui.callbacks;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.ActivityRate;

import gov.ca.dmv.testbuddy.R;

public class RateMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final CollectorActivity collectorActivity;

    public RateMenuListener(CollectorActivity collectorActivity) {
        this.collectorActivity = collectorActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The ids must be 0 to 2 in that order; any other id changes nothing but is still reported
        // as handled.
        switch (item.getItemId()) {
            case 0:
                collectorActivity.getString(R.string.RateLow);
                collectorActivity.rateField.updateText(collectorActivity.getString(R.string.RateLow));
                ActivityManager.SetActivityRate(ActivityRate.LOW);
                break;
            case 1:
                collectorActivity.getString(R.string.RateMedium);
                collectorActivity.rateField.updateText(collectorActivity.getString(R.string.RateMedium));
                ActivityManager.SetActivityRate(ActivityRate.MEDIUM);
                break;
            case 2:
                collectorActivity.getString(R.string.RateHigh);
                collectorActivity.rateField.updateText(collectorActivity.getString(R.string.RateHigh));
                ActivityManager.SetActivityRate(ActivityRate.HIGH);
                break;
        }
        // Returning true marks the click as consumed for every item.
        return true;
    }
}
