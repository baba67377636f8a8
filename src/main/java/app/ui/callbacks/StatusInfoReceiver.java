/*
 * Broadcast receiver bound to a StatusActivity that reacts to info-item clicks carried in the
 * intent extras. Only item id 1 has an effect: it asks a yes/no question with the alert title and
 * message, and passes the title to PanicAlertClickListener for the yes answer.
 */
package app.ui.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.talvolia.activities.StatusActivity;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;

public class StatusInfoReceiver extends BroadcastReceiver {
    public final StatusActivity activity;

    public StatusInfoReceiver(StatusActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        // Bundle.getInt gives 0 when the key is missing, so such broadcasts are ignored like any
        // id other than 1.
        int itemId = extras.getInt("InfoItemTextFragmentExtraClickId");

        if (itemId == 1) {
            StatusActivity a = this.activity;
            Resources res = a.getResources();
            String title = res.getString(R.string.alert_title);
            Dialogs.showYesNoDialog(
                    a,
                    title,
                    a.getResources().getString(R.string.alert_msg),
                    new PanicAlertClickListener(a, title),
                    new StatusDialogNoOpListener(a));
        }
    }

}
