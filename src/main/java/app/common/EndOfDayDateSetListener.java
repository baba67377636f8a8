/*
 * Date picker listener that reports the last second of the chosen day, in a given time zone,
 * through a DateTimeCallback. Unlike showDateTimePicker in DialogUtils, no time step follows. It
 * does nothing when the referenced activity has been collected or the picker is not on screen.
 */
package app.common;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class EndOfDayDateSetListener implements DatePickerDialog.OnDateSetListener {
        @NonNull
        public final WeakReference<FragmentActivity> dialogRef;
        @NonNull
        public final TimeZone tz;
        @Nullable
        public final DialogUtils.DateTimeCallback callback;

        public EndOfDayDateSetListener(@NonNull WeakReference<FragmentActivity> dialogRef, @NonNull TimeZone tz, @Nullable DialogUtils.DateTimeCallback callback) {
            this.dialogRef = dialogRef;
            this.tz = tz;
            this.callback = callback;
        }

        @Override
        public void onDateSet(DatePicker view, final int year, final int month, final int day) {
            // the requesting activity is gone
            if (dialogRef.get() == null) return;

            // skip when the picker is not on screen
            if (!view.isShown()) return;

            // use the end of the chosen day
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(tz);
            // Picking a day gives 23:59:59 of that day in tz. MILLISECOND is not reset, so the
            // current millisecond from getInstance stays in newTime.
            cal.set(year, month, day, 23, 59, 59);
            long newTime = cal.getTimeInMillis();
            if (callback != null) callback.onDateTimeSelected(false, newTime);
        }
    }
