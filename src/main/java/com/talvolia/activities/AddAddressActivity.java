/*
 * Builds a form for creating or editing one postal address and rebuilds it each time services
 * become ready. onServicesReady reads an optional address from the launching intent, or starts a
 * new one under the first known organization. It then fills the scroll area with nine labelled
 * rows and one or two button rows. Row taps are not handled here: while the activity is resumed,
 * an AddAddressReceiver built with this activity listens for "InfoItemTextFragmentAction" local
 * broadcasts. The receiver is registered in onResumeFragments and removed in onPause.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import app.parcel.AddressParcel;
import app.parcel.ParcelableHolder;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.callbacks.AddAddressReceiver;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.InfoItemTextFragment;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

public class AddAddressActivity extends BaseTTActivity {
    /**
     * Base for the row indices handed to InfoItemTextFragment; rows take 0 through 8, the main
     * button 9 and the delete button 10.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * The row fragments are public, so the receiver built with this activity can reach them.
     */
    public InfoItemTextFragment orgField;
    public InfoItemTextFragment labelField;
    public InfoItemTextFragment typeField;
    public InfoItemTextFragment line1Field;
    public InfoItemTextFragment line2Field;
    public InfoItemTextFragment postalCodeField;
    public InfoItemTextFragment cityField;
    public InfoItemTextFragment stateField;
    public InfoItemTextFragment countryField;
    public InfoItemTextFragment updateButton;
    public InfoItemTextFragment deleteButton;
    /**
     * Registered in onResumeFragments and set back to null in onPause, so at most one receiver is
     * live for this activity at a time.
     */
    public BroadcastReceiver infoReceiver;
    public BWAddress address;
    /**
     * True when an existing address came in through the intent; it picks the button labels and
     * whether the delete row exists.
     */
    public boolean isUpdate;
    public boolean busy;

    @Override
    public void onServicesReady(ServiceFactory services) {
        busy = false;
        // Update mode is assumed first and cleared below only when no address could be read from
        // the intent.
        isUpdate = true;
        Intent intent = getIntent();
        // The extra must be an AddressParcel or absent; any other Parcelable type under this key
        // throws ClassCastException at this cast.
        ParcelableHolder parcel = (AddressParcel) intent.getParcelableExtra("KEY_ADDRESS_TO_UPDATE");
        if (parcel != null) {
            this.address = (BWAddress) parcel.value;
        }
        // With no incoming address a blank BWAddress is made; when the organization list is empty,
        // its organization name and id are left as the constructor set them.
        if (address == null) {
            address = new BWAddress();
            ArrayList<BWOrganization> orgs = getAuthService().getOrganizations();
            // Only the first organization is used, for example the one at index 0 out of three.
            if (orgs.size() > 0) {
                address.setOrgName(orgs.get(0).getName());
                address.setOrgId(orgs.get(0).getId());
            }
            isUpdate = false;
        }
        // The header area is cleared before a new back-enabled header is shown, so a repeated call
        // does not stack headers.
        topLayout.removeAllViews();
        HeaderFragment menu = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.Address), true);
        showInHeader(menu);

        scrollLayout.removeAllViews();
        Context context = getApplicationContext();
        if (context != null) {
            Resources resources = getResources();
            if (resources != null) {
                // The organization row gets style _none_ when updating and _pen_ when adding;
                // every other field row always uses _pen_.
                orgField = InfoItemTextFragment.create(resources.getString(R.string.Organization), address.getOrgNameOrEmpty(),
                        DEFAULT_INDEX, isUpdate ? InfoItemTextFragment.ItemStyle._none_ : InfoItemTextFragment.ItemStyle._pen_);
                labelField = InfoItemTextFragment.create(resources.getString(R.string.Label), address.getLabelOrEmpty(),
                        DEFAULT_INDEX + 1, InfoItemTextFragment.ItemStyle._pen_);
                typeField = InfoItemTextFragment.create(resources.getString(R.string.Type), address.getTypeDisplayable(context),
                        DEFAULT_INDEX + 2, InfoItemTextFragment.ItemStyle._pen_);
                line1Field = InfoItemTextFragment.create(resources.getString(R.string.Line1), address.getLine1OrEmpty(),
                        DEFAULT_INDEX + 3, InfoItemTextFragment.ItemStyle._pen_);
                line2Field = InfoItemTextFragment.create(resources.getString(R.string.Line2), address.getLine2OrEmpty(),
                        DEFAULT_INDEX + 4, InfoItemTextFragment.ItemStyle._pen_);
                postalCodeField = InfoItemTextFragment.create(resources.getString(R.string.PostalCode), address.getPostalCodeOrEmpty(),
                        DEFAULT_INDEX + 5, InfoItemTextFragment.ItemStyle._pen_);
                cityField = InfoItemTextFragment.create(resources.getString(R.string.City), address.getCityOrEmpty(),
                        DEFAULT_INDEX + 6, InfoItemTextFragment.ItemStyle._pen_);
                stateField = InfoItemTextFragment.create(resources.getString(R.string.State), address.getStateOrEmpty(),
                        DEFAULT_INDEX + 7, InfoItemTextFragment.ItemStyle._pen_);
                countryField = InfoItemTextFragment.create(resources.getString(R.string.Country), address.getCountryName(),
                        DEFAULT_INDEX + 8, InfoItemTextFragment.ItemStyle._pen_);
                // Update mode yields "Update" and "Delete" buttons; add mode yields only an "Add"
                // button at the same index 9, and deleteButton keeps its previous value, null on a
                // fresh instance.
                if (isUpdate) {
                    updateButton = InfoItemTextFragment.createWithArguments(resources.getString(R.string.UpdateAddress), "",
                            DEFAULT_INDEX + 9, InfoItemTextFragment.ItemStyle._button_, R.color.blue_2, R.color.dark_gray, "",
                            -1, R.color.dark_gray, 0);
                    deleteButton = InfoItemTextFragment.createWithArguments(resources.getString(R.string.DeleteAddress), "",
                            DEFAULT_INDEX + 10, InfoItemTextFragment.ItemStyle._button_, R.color.red_2, R.color.dark_gray, "",
                            -1, R.color.dark_gray, 0);
                } else {
                    updateButton = InfoItemTextFragment.createWithArguments(resources.getString(R.string.AddAddress), "",
                            DEFAULT_INDEX + 9, InfoItemTextFragment.ItemStyle._button_, R.color.blue_2, R.color.dark_gray, "",
                            -1, R.color.dark_gray, 0);
                }

                // Order of the scroll area: 20-dip divider, the nine field rows, 10-dip divider,
                // main button, 30-dip divider, the optional delete button, then a closing 30-dip
                // divider.
                DividerFragment divider1 = DividerFragment.newInstance(R.dimen.view_size_20_dip);
                commitFragment(scrollLayout.getId(), divider1, null);

                showInScrollable(orgField);
                showInScrollable(labelField);
                showInScrollable(typeField);
                showInScrollable(line1Field);
                showInScrollable(line2Field);
                showInScrollable(postalCodeField);
                showInScrollable(cityField);
                showInScrollable(stateField);
                showInScrollable(countryField);

                DividerFragment divider5 = DividerFragment.newInstance(R.dimen.view_size_10_dip);
                commitFragment(scrollLayout.getId(), divider5, null);

                showInScrollable(updateButton);

                DividerFragment divider2 = DividerFragment.newInstance(R.dimen.view_size_30_dip);
                commitFragment(scrollLayout.getId(), divider2, null);

                // Null in add mode, so the delete row is skipped and the two 30-dip dividers sit
                // next to each other.
                if (deleteButton != null) {
                    showInScrollable(deleteButton);
                }

                DividerFragment divider3 = DividerFragment.newInstance(R.dimen.view_size_30_dip);
                commitFragment(scrollLayout.getId(), divider3, null);
            }
        }

        // The bottom area is emptied and left with nothing in it on this screen.
        bottomLayout.removeAllViews();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void finishWithResult() {
        // The slide transition is set right after the back handling runs, so closing the form
        // animates left-in and right-out.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onPause() {
        Context context = getApplicationContext();
        if (context != null) {
            // The receiver is unregistered before super.onPause and the field is nulled, so the
            // next onResumeFragments registers a fresh one.
            androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            if (infoReceiver != null) {
                localBroadcastHelper.unregisterReceiver(infoReceiver);
                infoReceiver = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        Context context = getApplicationContext();
        if (context != null) {
            Resources res = getResources();
            androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            // A receiver still held from an earlier resume goes to unregisterReceiver before a new
            // AddAddressReceiver replaces it and is passed to registerReceiver with the
            // "InfoItemTextFragmentAction" filter.
            if (infoReceiver != null) {
                localBroadcastHelper.unregisterReceiver(infoReceiver);
            }
            // The receiver is given this activity, its resources and the application context; it
            // receives only broadcasts whose action is "InfoItemTextFragmentAction".
            infoReceiver = new AddAddressReceiver(this, res, context);
            localBroadcastHelper.registerReceiver(infoReceiver, new IntentFilter("InfoItemTextFragmentAction"));
        }
    }
}
