package app.ui;

import android.content.Intent;
import android.view.View;

import app.util.LocalBroadcastHelper;

/**
 * Asks for a Bluetooth LE scan by sending a local broadcast each time the view is clicked.
 */
public class BluetoothScanClickListener implements View.OnClickListener {
    public final LocalBroadcastHelper broadcaster;

    public BluetoothScanClickListener(HeaderFragment header, LocalBroadcastHelper broadcaster) {
        this.broadcaster = broadcaster;
    }

    @Override
    public void onClick(View v) {
        broadcaster.send(new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_SCAN"));
    }
}
