/*
 * Turns each click broadcast from an address row into an edit of the activity's address. Text rows
 * open an input dialog through editText and list rows open a popup. The chosen value is written to
 * the address object and echoed to the row's field. Save and delete call the auth service and set
 * the activity's busy flag while the request runs, which makes onReceive ignore every click until
 * the result is handled.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.talvolia.activities.AddAddressActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.InfoItemTextFragment;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

import app.common.DialogUtils;
import app.common.Dialogs;
import app.parcel.AddressParcel;
import app.service.FleetService;
import dialogs.ErrorDialogs;

/**
 * Handles clicks on the rows of the address screen. Ids 0 to 8 edit the organization, label, type,
 * lines, postal code, city, state and country of the address; 9 saves it and 10 deletes it after a
 * confirmation; other ids do nothing. Edits go to
 * the activity's address and its row.
 */
public class AddAddressReceiver extends BroadcastReceiver {

    public final AddAddressActivity activity;
    public final Resources resources;
    /**
     * Used for the displayable address type texts; onReceive's own context parameter shadows it,
     * hence the explicit this.context.
     */
    public final Context context;

    public AddAddressReceiver(AddAddressActivity activity, Resources resources, Context context) {
        this.activity = activity;
        this.resources = resources;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While a save or delete is in flight busy is true, so repeated taps cannot start a second
        // request or edit the address under it.
        if (intent == null || activity.busy) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        final BWAddress address = activity.address;
        // A missing click id reads as -1, which matches no case, so the broadcast does nothing.
        switch (extras.getInt("InfoItemTextFragmentExtraClickId", -1)) {
            case 0:
                // The organization is chosen only for a new address.
                if (activity.isUpdate) {
                    return;
                }
                final ArrayList<BWOrganization> orgs = activity.getAuthService().getOrganizations();
                ArrayList<String> names = new ArrayList<>();
                // Popup entries are the organization names in the order the service returns them.
                for (BWOrganization org : orgs) {
                    names.add(org.getName());
                }
                DialogUtils.showListPopup(activity, activity.orgField.getVisibleTextView(), address.getOrgNameOrEmpty(), names,
                        new DialogUtils.StringCallback() {
                            @Override
                            public void onTextEntered(String value) {
                                // The picked name is matched back to its organization to get the
                                // id as well. The first organization with that name wins, and a
                                // value matching none leaves the address and the row unchanged.
                                for (BWOrganization org : orgs) {
                                    if (org.getName().equals(value)) {
                                        address.setOrgName(org.getName());
                                        address.setOrgId(org.getId());
                                        activity.orgField.updateText(value);
                                        return;
                                    }
                                }
                            }
                        });
                break;
            case 1:
                editText(R.string.Label, address.getLabelOrEmpty(), activity.labelField, new Setter() {
                    @Override public void set(String value) { address.setLabel(value); }
                });
                break;
            case 2:
                DialogUtils.showListPopup(activity, activity.typeField.getVisibleTextView(), address.getTypeDisplayable(this.context),
                        BWAddress.getAllTypesDisplayable(this.context), new DialogUtils.StringCallback() {
                            @Override
                            public void onTextEntered(String value) {
                                // The row shows the type read back from the address after setting
                                // it, not the raw popup text.
                                address.setTypeDisplayable(AddAddressReceiver.this.context, value);
                                activity.typeField.updateText(address.getTypeDisplayable(AddAddressReceiver.this.context));
                            }
                        });
                break;
            case 3:
                editText(R.string.Line1, address.getLine1OrEmpty(), activity.line1Field, new Setter() {
                    @Override public void set(String value) { address.setLine1(value); }
                });
                break;
            case 4:
                editText(R.string.Line2, address.getLine2OrEmpty(), activity.line2Field, new Setter() {
                    @Override public void set(String value) { address.setLine2(value); }
                });
                break;
            case 5:
                editText(R.string.PostalCode, address.getPostalCodeOrEmpty(), activity.postalCodeField, new Setter() {
                    @Override public void set(String value) { address.setPostalCode(value); }
                });
                break;
            case 6:
                editText(R.string.City, address.getCityOrEmpty(), activity.cityField, new Setter() {
                    @Override public void set(String value) { address.setCity(value); }
                });
                break;
            case 7:
                editText(R.string.State, address.getStateOrEmpty(), activity.stateField, new Setter() {
                    @Override public void set(String value) { address.setState(value); }
                });
                break;
            case 8:
                editText(R.string.Country, address.getCountryName(), activity.countryField, new Setter() {
                    @Override public void set(String value) { address.setCountryName(value); }
                });
                break;
            case 9:
                // busy is set and the button shows loading before the request starts, so clicks
                // arriving in the meantime are dropped.
                activity.busy = true;
                activity.updateButton.showLoadingState();
                activity.getAuthService().saveIdentityAddress(address, new FleetService.OrganizationCallback() {
                    @Override
                    public void onError(String error) {
                        // Both outcomes reset the button and busy through runOnUi, so after a
                        // failure the screen accepts clicks again.
                        activity.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                activity.updateButton.showReadyState();
                                activity.busy = false;
                                // On failure the address keeps its edits and the screen stays open
                                // for another attempt.
                                ErrorDialogs.show(activity.getApplicationContext());
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        activity.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                activity.updateButton.showReadyState();
                                activity.busy = false;
                                // The saved address goes back to the caller as an AddressParcel
                                // under KEY_ADDRESS_ADDED with RESULT_OK, before the activity
                                // closes.
                                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_ADDRESS_ADDED", new AddressParcel(address)));
                                activity.finishWithResult();
                            }
                        });
                    }
                });
                break;
            case 10:
                // Deletion starts only from the confirming button of this dialog, and busy is set
                // only then, so closing the dialog otherwise leaves the screen usable.
                Dialogs.showYesNoDialog(activity, resources.getString(R.string.DeleteAddress), resources.getString(R.string.delete_confirmation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.busy = true;
                                activity.deleteButton.showLoadingState();
                                // Unlike save, the delete's outcome is handled by
                                // AddressDeleteCallback, which is given the activity.
                                activity.getAuthService().deleteIdentityAddress(address, new AddressDeleteCallback(activity));
                            }
                        }, new AddAddressDialogListener(activity));
                break;
        }
    }

    /**
     * Writes one edited text into its field of the address; each text row supplies its own setter.
     */
    private interface Setter {
        void set(String value);
    }

    /**
     * Shared path for the text rows: shows an input dialog titled from titleRes and prefilled with
     * current. On entry it stores the value through the setter and shows the same text in the row.
     * Both steps run only from the dialog's callback.
     */
    private void editText(int titleRes, String current, final InfoItemTextFragment field, final Setter setter) {
        DialogUtils.showTextInputDialog(activity, resources.getString(titleRes), current, new DialogUtils.StringCallback() {
            @Override
            public void onTextEntered(String value) {
                setter.set(value);
                field.updateText(value);
            }
        });
    }
}
