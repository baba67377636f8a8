/*
 * Opens a popup menu anchored to a trip card's tag button and sends the chosen tag for that card's
 * trip to TripService. Menu item ids map to fixed tag strings. The request result is reported only
 * on failure, as a long, centered toast posted to the UI thread through the adapter's activity.
 */
package app.ui;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.service.TripService;

import gov.ca.dmv.testbuddy.R;

public class TripTagMenuClickListener implements View.OnClickListener {

    public final TripCardAdapter owner;
    public final TripCardAdapter.ViewHolder itemHolder;

    public TripTagMenuClickListener(TripCardAdapter tripCardAdapter, TripCardAdapter.ViewHolder holder) {
        this.owner = tripCardAdapter;
        this.itemHolder = holder;
    }

    @Override
    public void onClick(View v) {
        final PopupMenu popupMenu = new PopupMenu(owner.activity, itemHolder.tagTripButton);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // DRIVER is the default, so any item id not matched below sends DRIVER.
                String tagStr = "DRIVER";
                switch (item.getItemId()) {
                    case R.id.item_passenger:
                        tagStr = "PASSENGER";
                        break;
                    case R.id.item_public_transport:
                        tagStr = "PUBLIC_TRANSPORT";
                        break;
                    case R.id.item_water:
                        tagStr = "WATER";
                        break;
                    case R.id.item_other:
                        tagStr = "OTHER";
                        break;
                }

                // The trip id is sent in its string form, right when the item is clicked, with no
                // confirmation step.
                owner.tripService.tagTrip(itemHolder.trip.getId().toString(), tagStr, new TripService.TagCallback() {
                    @Override
                    public void onFail(String errorMessage) {
                        // onFail may arrive off the main thread, so the toast is posted through
                        // runOnUi before any view work.
                        owner.activity.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(owner.activity, owner.activity.getText(R.string.error), Toast.LENGTH_LONG);
                                // The toast is centered and moved 100 pixels down from the center.
                                toast.setGravity(Gravity.CENTER, 0, 100);
                                toast.show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
                // Returning true marks the menu click as handled.
                return true;
            }
        });
        popupMenu.inflate(R.menu.menu_trip_tag);
        popupMenu.show();
    }
}
