package app.common;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Dialog and popup helpers. Value callbacks fire only when the choice differs from the current
 * value; date and time picks always report.
 */
public class DialogUtils {
    public interface BooleanCallback {
        void onResult(boolean value);
    }

    public interface StringCallback {
        void onTextEntered(String value);
    }

    public interface IntegerCallback {
        void onIntegerEntered(int value);
    }

    public interface DateTimeCallback {
        void onDateTimeSelected(boolean cancelled, long timeInMillis);
    }

    /**
     * Has no methods; EditTextConfirmListener casts instances to PhoneCallback.
     */
    public interface ActionCallback {}

    /**
     * The answer is matched by item title, so the yes and no strings must differ. No callback when
     * the answer equals currentValue.
     */
    public static void showYesNoPopup(final FragmentActivity activity,View anchor, final boolean currentValue, final BooleanCallback callback) {
        final String yesText = activity.getString(R.string.yes);
        final String noText = activity.getString(R.string.no);
        final ArrayList<String> yesno = new ArrayList<>();
        yesno.add(yesText);
        yesno.add(noText);

        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean newValue = item.getTitle().toString().equals(yesText);

                if (currentValue != newValue && callback != null) {
                    callback.onResult(newValue);
                }

                return true;
            }
        });

        for (String title : yesno) {
            menu.getMenu().add(title);
        }
        menu.show();
    }

    /**
     * initialTime 0 starts from now and a null timezone means the device default. Cancelling
     * either step reports cancelled with time 0.
     */
    public static void showDateTimePicker(final FragmentActivity activity, final String message, final long initialTime, final TimeZone timezone, final DateTimeCallback callback) {
        final Calendar calendar = Calendar.getInstance();
        final TimeZone tz = timezone != null ? timezone : TimeZone.getDefault();
        calendar.setTimeZone(tz);
        if (initialTime != 0) calendar.setTimeInMillis(initialTime);
        // Weak so a pending date dialog does not keep a finished activity alive; a cleared
        // reference drops the pick without a callback.
        final WeakReference<FragmentActivity> activityRef = new WeakReference<>(activity);
        // Month is zero-based here, matching Calendar.MONTH.
        DatePickerDialog date_dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                FragmentActivity activity = activityRef.get();
                if (activity == null) {
                    // the requesting activity is gone
                    return;
                }

                if (!view.isShown()) {
                    // skip when the picker is not on screen
                    return;
                }

                TimePickerDialog time_dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(tz);
                        // This set call zeroes seconds but leaves MILLISECOND as getInstance() set
                        // it, so the result keeps a sub-second part.
                        cal.set(year, month, day, hourOfDay, minute, 0);
                        final long newTime = cal.getTimeInMillis();
                        if (callback!= null) callback.onDateTimeSelected(false, newTime);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));

                time_dialog.setMessage(message);
                time_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback!= null) callback.onDateTimeSelected(true, 0);
                    }
                });

                time_dialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        date_dialog.setMessage(message);
        date_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback!= null) callback.onDateTimeSelected(true, 0);
            }
        });

        date_dialog.show();
    }

    /**
     * Hides the keyboard 100 ms later on the main thread; activity must be a BaseTTActivity or
     * CallbackRunnable throws ClassCastException.
     */
    public static void refreshActivityLater(FragmentActivity activity) {
        final FragmentActivity finalActivity = activity;
        final int UI_HIDE_MSEC = 1000 / 10; // 1/10th second

        // hides the keyboard after the delay
        new Handler(Looper.getMainLooper()).postDelayed(new CallbackRunnable(finalActivity), UI_HIDE_MSEC);
    }

    public static void showIntegerInputDialog(final FragmentActivity activity, final String message, final int initial, final IntegerCallback callback) {
        final EditText editText = new EditText(activity);
        editText.setText(String.valueOf(initial));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        Dialogs.showDialog(activity, editText, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Empty or unparsable input, including values beyond int range, falls back to
                // initial, so no callback fires.
                int value = initial;
                try {
                    final String input = editText.getText().toString();
                    value = Integer.parseInt(input);
                } catch (Exception e) {
                    // ignore everything
                }
                if (initial != value && callback != null) {
                    callback.onIntegerEntered(value);
                }
                // Both buttons hide the keyboard, whether or not the value changed.
                refreshActivityLater(activity);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                refreshActivityLater(activity);
            }
        });


        showKeyboardFor(activity, editText);
    }

    /**
     * initial must be non-null because equals is called on it.
     */
    public static void showTextInputDialog(final FragmentActivity activity, final String message, final String initial, final StringCallback callback) {
        final EditText editText = new EditText(activity);
        editText.setText(initial);
        Dialogs.showDialog(activity, editText, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String newText = editText.getText().toString();
                if (!initial.equals(newText) && callback != null) {
                    callback.onTextEntered(newText);
                }
                refreshActivityLater(activity);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                refreshActivityLater(activity);
            }
        });


        showKeyboardFor(activity, editText);
    }

    public static void showKeyboardFor(final FragmentActivity activity, final EditText editText) {
        // The keyboard is requested only if focus was granted, after a 100 ms delay so the dialog
        // is shown first.
        if (editText.requestFocus()) {
            final int UI_SHOW_KEYBOARD_MSEC = 1000 / 10; // 1/10th second

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }, UI_SHOW_KEYBOARD_MSEC);
        }
    }

    /**
     * current must be non-null; the callback fires only for a different title.
     */
    public static void showListPopup(final FragmentActivity activity,View anchor, final String current, List<String> items, final StringCallback callback) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String newValue = item.getTitle().toString();
                if (!current.equals(newValue) && callback != null) {
                    callback.onTextEntered(newValue);
                }

                return true;
            }
        });

        for (String title : items) {
            menu.getMenu().add(title);
        }

        menu.show();
    }
}
