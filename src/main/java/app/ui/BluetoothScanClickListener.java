/*
 * Turns a click into a local broadcast asking for a Bluetooth LE scan. Only receivers registered
 * with the same in-process LocalBroadcastManager get it.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BluetoothScanClickListener implements View.OnClickListener {
    public final LocalBroadcastManager broadcaster;

    public BluetoothScanClickListener(HeaderFragment header, LocalBroadcastManager broadcaster) {
        this.broadcaster = broadcaster;
    }

    @Override
    public void onClick(View v) {
        broadcaster.sendBroadcast(new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_SCAN"));
    }
}
