/*
 * Static helpers for prompts and navigation: opening links, switching tab screens by class name,
 * yes/no and list popups, a chained date-then-time picker, and number and text input dialogs.
 * Popups and input dialogs call back only when the chosen value differs from the current one.
 * Input dialogs then schedule the keyboard to hide 100 ms later through refreshActivityLater, and
 * showKeyboardFor shows it 100 ms after focusing the field. Pickers report a cancel as cancelled
 * true with time 0.
 */
package app.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import app.service.AccountManager;
import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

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

    /**
     * timeInMillis is the chosen moment in epoch milliseconds, or 0 when cancelled is true.
     */
    public interface DateTimeCallback {
        void onDateTimeSelected(boolean cancelled, long timeInMillis);
    }

    /**
     * Has no methods, so a value of this type only marks what kind of action a caller passes
     * along.
     */
    public interface ActionCallback {}

    /**
     * The ActionCallback of a text dialog; EditTextConfirmListener does the update itself.
     */
    public interface InputCallback extends ActionCallback {}

    /**
     * Opens the page in the browser (or the app that handles the link).
     */
    public static void openUrl(Context context, String url) {
        openUri(context, Uri.parse(url));
    }

    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Outside an activity the new screen needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app handles the Uri, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        context.startActivity(intent);
    }

    /**
     * The screen of each tab, by class name so that this helper does not depend on the screens.
     * MESSAGES opens the conversations when chat is allowed, else the announcements.
     */
    public static String modeActivityName(Context context, AppMode mode) {
        switch (mode) {
            case MESSAGES:
                // The service registered under 23 is cast to AccountManager; its shouldShowChat
                // picks which messaging screen name is returned.
                AccountManager accounts = (AccountManager) ServiceFactory.getInstance(context).getService(23);
                return accounts.shouldShowChat(context)
                        ? "com.talvolia.messaging.ui.activity.ConversationsListActivity"
                        : "com.talvolia.messaging.ui.activity.AnnouncementsListActivity";
            case JOBLOGS:
                return "com.talvolia.activities.JobLogsActivity";
            case SCORE:
                return "com.talvolia.activities.ScoreActivity";
            case JOBS:
                return "com.talvolia.activities.JobsActivity";
            case TRIPS:
                return "com.talvolia.activities.TripsActivity";
            case STATUS:
                return "com.talvolia.activities.StatusActivity";
            case COLLECTOR:
                return "com.talvolia.activities.CollectorActivity";
            case SETTINGS:
                return "com.talvolia.activities.SettingsActivity";
            // Modes without a case return null, which openMode treats as nothing to open.
            default:
                return null;
        }
    }

    /**
     * Switches the tab bar's activity to the tab screen of mode; the tab screen replaces the
     * current one. Nothing happens for UNDEFINED, for a detached fragment's null activity, or when
     * the activity already is that screen. Without animate the switch has no transition.
     */
    public static void openMode(Activity activity, AppMode mode, boolean animate) {
        if (activity == null) {
            return;
        }
        String name = modeActivityName(activity, mode);
        // Comparing with the current class name keeps a tap on the current tab from restarting its
        // own screen.
        if (name == null || name.equals(activity.getClass().getName())) {
            return;
        }
        // setClassName lets the intent name a screen without this class depending on it at compile
        // time.
        Intent intent = new Intent().setClassName(activity, name);
        activity.startActivity(intent);
        // Finishing right after starting makes the new tab replace the current screen instead of
        // stacking on it.
        activity.finish();
        if (!animate) {
            // overridePendingTransition must follow startActivity and finish; passing 0 and 0
            // removes the switch animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void applyMode(Activity activity, AppMode mode, boolean animate) {
        // Same behaviour as openMode.
        openMode(activity, mode, animate);
    }

    public static void switchToMode(Activity activity, AppMode mode, boolean animate) {
        // Same behaviour as openMode.
        openMode(activity, mode, animate);
    }

    /**
     * Shows the text with an OK button.
     */
    public static void showMessage(FragmentActivity activity, String message) {
        if (activity == null) {
            return;
        }
        Dialogs.showOkDialog(activity, null, message, null);
    }

    /**
     * Shows the localized yes and no texts as a popup on anchor. Picking the answer that already
     * equals currentValue does nothing.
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
                // The result comes from matching the clicked title against the yes text, so any
                // other title counts as no.
                boolean newValue = item.getTitle().toString().equals(yesText);

                if (currentValue != newValue && callback != null) {
                    callback.onResult(newValue);
                }

                // Returning true marks the click as handled.
                return true;
            }
        });

        for (String title : yesno) {
            menu.getMenu().add(title);
        }
        menu.show();
    }

    public static void showDateTimePicker(final FragmentActivity activity, final String message, final long initialTime, final TimeZone timezone, final DateTimeCallback callback) {
        final Calendar calendar = Calendar.getInstance();
        final TimeZone tz = timezone != null ? timezone : TimeZone.getDefault();
        calendar.setTimeZone(tz);
        // An initialTime of 0 leaves the calendar at the current time, so the pickers open on now;
        // a null timezone falls back to the device default.
        if (initialTime != 0) calendar.setTimeInMillis(initialTime);
        // The weak reference keeps the pending date listener from holding the activity; once it is
        // collected, no time picker follows.
        final WeakReference<FragmentActivity> activityRef = new WeakReference<>(activity);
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
                        // The chosen date and time are combined in tz with seconds set to 0.
                        // cal.set does not touch MILLISECOND, so the current millisecond from
                        // getInstance stays in the result.
                        cal.set(year, month, day, hourOfDay, minute, 0);
                        final long newTime = cal.getTimeInMillis();
                        if (callback!= null) callback.onDateTimeSelected(false, newTime);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));

                time_dialog.setMessage(message);
                time_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the time step reports a cancel even though a date was already
                        // picked.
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
                // Cancelling the date step reports a cancel, and no time picker is shown.
                if (callback!= null) callback.onDateTimeSelected(true, 0);
            }
        });

        date_dialog.show();
    }

    public static void refreshActivityLater(FragmentActivity activity) {
        final FragmentActivity finalActivity = activity;
        // 1000 / 10 gives a delay of 100 ms.
        final int UI_HIDE_MSEC = 1000 / 10; // 1/10th second

        // hides the keyboard after the delay
        new Handler(Looper.getMainLooper()).postDelayed(new CallbackRunnable(finalActivity), UI_HIDE_MSEC);
    }

    public static void showIntegerInputDialog(final FragmentActivity activity, final String message, final int initial, final IntegerCallback callback) {
        final EditText editText = new EditText(activity);
        editText.setText(String.valueOf(initial));
        // The number keyboard also allows a minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        Dialogs.showDialog(activity, editText, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Starting from initial means empty, non-numeric or out-of-int-range text leaves
                // value unchanged, so no callback fires. For example, with initial 7, "abc" or
                // "99999999999" keeps 7, while "12" calls back with 12.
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
                // OK and Cancel both schedule the keyboard to hide after the dialog closes.
                refreshActivityLater(activity);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                refreshActivityLater(activity);
            }
        });


        // The field is focused and the keyboard requested after the dialog is shown.
        showKeyboardFor(activity, editText);
    }

    public static void showTextInputDialog(final FragmentActivity activity, final String message, final String initial, final StringCallback callback) {
        final EditText editText = new EditText(activity);
        editText.setText(initial);
        Dialogs.showDialog(activity, editText, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String newText = editText.getText().toString();
                // initial must not be null, since equals is called on it. The callback fires only
                // when the text changed.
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

    public static void showIntegerInput(final FragmentActivity activity, final String message, final int initial, final IntegerCallback callback) {
        // Same behaviour as showIntegerInputDialog.
        showIntegerInputDialog(activity, message, initial, callback);
    }

    public static void focusInput(final FragmentActivity activity, final EditText editText) {
        // Same behaviour as showKeyboardFor.
        showKeyboardFor(activity, editText);
    }

    public static void showKeyboardFor(final FragmentActivity activity, final EditText editText) {
        // The keyboard is requested only when the field takes focus. The delayed post runs after
        // the work already queued on the main thread, such as showing the dialog.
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
     * Lists items as a popup on anchor. current must not be null, and picking the entry equal to
     * current does nothing.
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
