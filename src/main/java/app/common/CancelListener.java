/*
 * Dialog cancel listener that reports a cancellation to an optional DateTimeCallback. It passes
 * cancelled true and time 0, the same way the pickers in DialogUtils report a cancel.
 */
package app.common;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

public class CancelListener implements DialogInterface.OnCancelListener {
        @Nullable
        public final DialogUtils.DateTimeCallback callback;

        public CancelListener(@Nullable DialogUtils.DateTimeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel(DialogInterface di) {
            if (callback != null) callback.onDateTimeSelected(true, 0);
        }
    }
