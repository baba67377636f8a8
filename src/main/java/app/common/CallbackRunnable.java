/*
 * Runnable that hides the soft keyboard of the given activity when run; DialogUtils posts it after
 * a short delay. The activity must be a BaseTTActivity, or run throws ClassCastException.
 */
package app.common;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.ui.callbacks.BaseTTActivity;

public class CallbackRunnable implements Runnable {
        @NonNull
        public final FragmentActivity activity;

        public CallbackRunnable(@NonNull FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ((BaseTTActivity)(activity)).hideKeyboard();
        }
    }
