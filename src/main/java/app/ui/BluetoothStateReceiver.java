/*
 * Switches the header fragment's left button between the Bluetooth-on and Bluetooth-off drawables
 * when a connected or disconnected broadcast arrives.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import gov.ca.dmv.testbuddy.R;

public class BluetoothStateReceiver extends BroadcastReceiver {
    public final HeaderFragment host;

    public BluetoothStateReceiver(HeaderFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action returns early, because a switch on a null String would
        // throw NullPointerException.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Any other action matches no case and leaves the icon as it is.
        switch (action) {
            case "com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED":
                host.leftButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btle_on));
                break;
            case "com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED":
                host.leftButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btle_off));
                break;
        }
    }
}
