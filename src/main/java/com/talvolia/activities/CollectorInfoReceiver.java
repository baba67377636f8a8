/*
 * Turns a broadcast that carries the id of a clicked collector info row into the editor for that
 * row. Movement type, device position and rate each get a popup menu anchored to that row's view,
 * and the count row gets an integer input dialog. The id is matched against
 * CollectorActivity.RowKind ordinals, so the sender must put an ordinal under the extra key. The
 * chosen value goes back to the activity through the listener or callback object built for each
 * editor.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;

import app.common.DialogUtils;

import app.ui.callbacks.CollectorIntCallback;
import app.ui.callbacks.DevicePositionMenuListener;
import app.ui.callbacks.MovementTypeMenuListener;
import app.ui.callbacks.RateMenuListener;

import gov.ca.dmv.testbuddy.R;

/**
 * This receives broadcasts when the user clicks on a collection info field and shows the correct
 * dialog.
 */
public class CollectorInfoReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; its row fields anchor the menus, and it is the context for
     * strings, menus and the dialog.
     */
    public final CollectorActivity collectorActivity;

    public CollectorInfoReceiver(CollectorActivity activity) {
        collectorActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent fromIntent) {
        if (fromIntent == null) {
            return;
        }

        // An id that matches no RowKind ordinal falls through every branch and shows nothing;
        // reordering the enum changes which branch a given id reaches.
        int infoId = fromIntent.getExtras().getInt("InfoItemTextFragmentExtraClickId");

        if (infoId == CollectorActivity.RowKind.MOVEMENT.ordinal()) {
            CollectorActivity activity = collectorActivity;
            PopupMenu menu = new PopupMenu(activity, activity.movementField.getView());
            // Names come from one comma-separated string resource, and each item's id is its
            // index, so picking the third name gives item id 2, which the listener can look up in
            // the same names array.
            String[] names = activity.getString(R.string.MovementTypeNames).split(",");
            for (int index = 0; index < names.length; index++) {
                menu.getMenu().add(0, index, 0, names[index]);
            }
            menu.setOnMenuItemClickListener(new MovementTypeMenuListener(activity, names));
            menu.show();
        } else if (infoId == CollectorActivity.RowKind.POSITION.ordinal()) {
            CollectorActivity activity = collectorActivity;
            PopupMenu menu = new PopupMenu(activity, activity.positionField.getView());
            String[] names = activity.getString(R.string.DevicePositionNames).split(",");
            for (int index = 0; index < names.length; index++) {
                menu.getMenu().add(0, index, 0, names[index]);
            }
            menu.setOnMenuItemClickListener(new DevicePositionMenuListener(activity, names));
            menu.show();
        } else if (infoId == CollectorActivity.RowKind.COUNT.ordinal()) {
            CollectorActivity activity = collectorActivity;
            // The dialog starts from the field's current number; text that does not parse, such as
            // "" or "abc", starts it at 1, while "5" starts it at 5.
            int count = 1;
            try {
                count = Integer.parseInt(activity.countField.getTextContent());
            } catch (NumberFormatException e) {
                // keep the default count of 1
            }
            DialogUtils.showIntegerInput(activity, activity.getString(R.string.MovementCount), count,
                    new CollectorIntCallback(activity));
        } else if (infoId == CollectorActivity.RowKind.RATE.ordinal()) {
            CollectorActivity activity = collectorActivity;
            PopupMenu menu = new PopupMenu(activity, activity.rateField.getView());
            // Rate items have fixed ids 0, 1 and 2 for low, medium and high, instead of coming
            // from a name list.
            menu.getMenu().add(0, 0, 0, activity.getString(R.string.RateLow));
            menu.getMenu().add(0, 1, 0, activity.getString(R.string.RateMedium));
            menu.getMenu().add(0, 2, 0, activity.getString(R.string.RateHigh));
            menu.setOnMenuItemClickListener(new RateMenuListener(activity));
            menu.show();
        }
    }
}
