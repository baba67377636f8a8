/*
 * Turns click broadcasts from the phone screen's info fields into edits of the activity's
 * draftPhone. onReceive reads a click id from the intent extras. Ids 1 to 3 open a dialog or popup
 * whose callback writes the chosen value into the draft and refreshes the matching field. Id 0
 * opens a number dialog that EditTextConfirmListener handles. Id 4 saves: an empty number only
 * turns the phone field red; otherwise the original phone is deleted through the fleet service,
 * and the draft travels along with the callback. Id 5 asks for confirmation of a delete. While the
 * activity's backDisabled flag is set, every broadcast is ignored, and unknown ids do nothing.
 */
package app.ui.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.InfoItemTextFragment;

import gov.ca.dmv.testbuddy.R;

import java.util.Objects;

import app.common.DialogUtils;
import app.common.Dialogs;
import app.common.EditTextConfirmListener;
import app.common.RefreshOnClickListener;
import app.service.FleetService;
import app.service.IdentityPhoneCallback;
import app.ui.SetTextColorRunnable;

/**
 * Handles clicks on the InfoItemTextFragments of the phone screen.
 */
public class PhoneInfoItemReceiver extends BroadcastReceiver {

    // Activity whose phone fields are edited
    public final AddPhoneActivity activity;
    /**
     * Turns phone types into display names and back; it is separate from the context that
     * onReceive receives.
     */
    public final Context context;

    // Resources for accessing strings.xml
    public final Resources resources;

    /**
     * Constructs the receiver.
     *
     * @param activity  The activity holding the phone being edited
     * @param resources The Resources object to be able to access the strings
     * @param context   The context used for the phone type names
     */
    public PhoneInfoItemReceiver(
            AddPhoneActivity activity,
            Resources resources,
            Context context) {
        this.activity = activity;
        this.resources = resources;
        this.context = context;
    }

    /**
     * For handling broadcasts coming from the InfoItemTextFragments
     *
     * @param context The receiving context
     * @param intent  The intent we want to operate on
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Ignore clicks while a save is in progress.
        if (activity.backDisabled) {
            return;
        }
        // getInt returns 0 when the click-id extra is missing, so such a broadcast is treated as a
        // click on the phone number field.
        Bundle extras = intent.getExtras();
        int id = extras.getInt("InfoItemTextFragmentExtraClickId");

        switch (id) {
            case 1:
                // Get string from Phone item
                final String item = activity.draftPhone.getLabel();
                // The entered label is stored in the draft and shown in the label field; the
                // original phone is left as it was.
                DialogUtils.showTextInputDialog(
                        activity,
                        resources.getString(R.string.Label),
                        item,
                        new DialogUtils.StringCallback() {
                            @Override public void onTextEntered(String value) {
                                activity.draftPhone.setLabel(value);
                                activity.labelField.updateText(value);
                            }
                        });

                break;

            case 0:
                // Get string from Phone item
                final String phoneNumber = activity.draftPhone.getPhone();
                // open dialog to enter value
                String title = resources.getString(R.string.PhoneNumber);
                // The input callback overrides nothing. EditTextConfirmListener receives the
                // field, the old number and the activity and handles the confirm.
                // RefreshOnClickListener is passed as the second listener.
                DialogUtils.InputCallback inputCallback = new DialogUtils.InputCallback() {};
                EditText input = new EditText(activity);
                input.setText(String.valueOf(phoneNumber));
                // TYPE_CLASS_PHONE brings up the phone-number keyboard for the field.
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                Dialogs.showViewDialog(activity, input, title,
                        new EditTextConfirmListener(input, phoneNumber, inputCallback, activity),
                        new RefreshOnClickListener(activity));
                // Focus is requested after the dialog is shown.
                DialogUtils.focusInput(activity, input);
                break;

            case 2:
                // Get string from Phone item
                final String phoneType = activity.draftPhone.getTypeDisplayable(this.context);
                // The popup is anchored to the type field's text and lists every displayable type.
                // The pick is mapped back onto the draft, and the field then shows the draft's own
                // display name rather than the raw pick.
                DialogUtils.showListPopup(
                        activity,
                        activity.typeField.getVisibleTextView(),
                        phoneType,
                        BWPhone.getAllTypesDisplayable(this.context),
                        new DialogUtils.StringCallback() {
                            @Override public void onTextEntered(String value) {
                                Context typeContext = PhoneInfoItemReceiver.this.context;
                                activity.draftPhone.setTypeDisplayable(typeContext, value);
                                activity.typeField.updateText(activity.draftPhone.getTypeDisplayable(typeContext));
                            }
                        });
                break;

            case 3:
                // Get boolean from Primary item
                final boolean primaryBool = activity.draftPhone.isPrimary();
                // Anchored to the primary field and preset to the draft's current value; the
                // answer is stored and shown as the yes or no string.
                DialogUtils.showYesNoPopup(
                        activity,
                        activity.primaryField.getVisibleTextView(),
                        primaryBool,
                        new DialogUtils.BooleanCallback() {
                            @Override public void onResult(boolean b) {
                                activity.draftPhone.setPrimary(b);
                                activity.primaryField.updateText(resources.getString(b ? R.string.yes : R.string.no));
                            }
                        }
                );
                break;

            case 4:
                Context applicationContext = activity.getApplicationContext();
                // Without an application context, the save click does nothing.
                if (applicationContext != null) {
                    if (activity.draftPhone.getPhoneOrEmpty(applicationContext).isEmpty()) {
                        // highlight the empty phone number field
                        InfoItemTextFragment phoneField = activity.phoneField;
                        Objects.requireNonNull(phoneField);
                        // The red color is posted to the main looper, and no request is sent while
                        // the number is empty.
                        new Handler(Looper.getMainLooper()).post(new SetTextColorRunnable(phoneField, R.color.red));
                    } else {
                        FleetService fleetService = activity.getAuthService();
                        // Without a fleet service nothing happens and backDisabled stays false, so
                        // the screen remains editable.
                        if (fleetService != null) {
                            // Setting backDisabled before the request makes the check at the top
                            // of onReceive block further clicks while the save runs.
                            activity.backDisabled = true;
                            activity.actionButton.showLoadingState();
                            BWPhone originalPhone = activity.phone;
                            BWPhone draftPhone = activity.draftPhone;
                            AddPhoneResultCallback saveCallback = new AddPhoneResultCallback(activity);
                            // The original phone goes to deleteIdentityPhone and the draft goes with the
                            // callback.
                            fleetService.deleteIdentityPhone(originalPhone, new IdentityPhoneCallback(fleetService, draftPhone, saveCallback));
                        }
                    }
                }
                break;

            case 5:
                // Yes goes to AddPhoneSaveClickListener and no goes to AddPhoneNoOpClickListener,
                // each bound to the activity.
                final AddPhoneActivity addPhoneActivity = activity;
                Dialogs.showYesNoDialog(
                        addPhoneActivity,
                        addPhoneActivity.getResources().getString(R.string.DeletePhone),
                        addPhoneActivity.getResources().getString(R.string.delete_confirmation),
                        new AddPhoneSaveClickListener(addPhoneActivity),
                        new AddPhoneNoOpClickListener(addPhoneActivity)
                );
                break;

        }
    }
}
