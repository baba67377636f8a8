/*
 * Dialog button listener that only calls DialogUtils.refreshActivityLater, which posts a keyboard
 * hide 100 ms later. The activity must be a BaseTTActivity when that posted task runs.
 */
package app.common;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

public class RefreshOnClickListener implements DialogInterface.OnClickListener {
        @NonNull
        public final FragmentActivity activity;

        public RefreshOnClickListener(@NonNull FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            DialogUtils.refreshActivityLater(activity);
        }
    }
