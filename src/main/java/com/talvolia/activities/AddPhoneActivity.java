/*
 * Builds a form for adding a phone number or editing one passed in by the launching intent.
 * onServicesReady keeps the incoming BWPhone in phone and shows a separate draftPhone instance in
 * four rows: number, label, type and primary flag. The rows are followed by an add or update
 * button, and in update mode a delete button. Row taps reach a PhoneInfoItemReceiver, which is
 * registered for "InfoItemTextFragmentAction" local broadcasts in onResumeFragments and removed in
 * onPause. Back navigation through finishWithResult is ignored while backDisabled is true.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import app.parcel.ParcelableHolder;
import app.parcels.PhoneParcel;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.PhoneInfoItemReceiver;

import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.InfoItemTextFragment;

import gov.ca.dmv.testbuddy.R;

public class AddPhoneActivity extends BaseTTActivity {
    /**
     * Base for row indices: fields use 0 to 3, the main button 4 and the delete button 5.
     */
    public static final int DEFAULT_INDEX = 0;

    public InfoItemTextFragment phoneField;
    public InfoItemTextFragment labelField;
    public InfoItemTextFragment typeField;
    public InfoItemTextFragment primaryField;
    public InfoItemTextFragment actionButton;
    public InfoItemTextFragment deleteButton;
    public BroadcastReceiver infoReceiver;
    /**
     * Stays null in add mode; its null check decides which buttons are built.
     */
    public BWPhone phone;
    /**
     * Always a new BWPhone object, either empty or built from phone through the copying
     * constructor, and it is the source of every displayed field value.
     */
    public BWPhone draftPhone;
    /**
     * Cleared at each onServicesReady; while true, finishWithResult returns without leaving the
     * screen.
     */
    public boolean backDisabled;

    @Override
    public void onServicesReady(ServiceFactory services) {
        backDisabled = false;
        Intent intent = getIntent();
        // The extra must be a PhoneParcel or absent; another Parcelable type under this key fails
        // the cast with ClassCastException.
        ParcelableHolder parcel = (PhoneParcel) intent.getParcelableExtra("KEY_PHONE_TO_UPDATE");
        if (parcel != null) {
            this.phone = (BWPhone) parcel.value;
        }
        // A new instance is made even in update mode, so the rows read draftPhone and not the
        // passed object itself.
        if (phone == null) {
            draftPhone = new BWPhone();
        } else {
            draftPhone = new BWPhone(phone);
        }
        topLayout.removeAllViews();
        HeaderFragment menu = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.Phone), true);
        showInHeader(menu);

        scrollLayout.removeAllViews();
        Context context = getApplicationContext();
        if (context != null) {
            Resources resources = getResources();
            if (resources != null) {
                phoneField = InfoItemTextFragment.create(resources.getString(R.string.PhoneNumber), draftPhone.getPhoneOrEmpty(context),
                        DEFAULT_INDEX, InfoItemTextFragment.ItemStyle._pen_);
                labelField = InfoItemTextFragment.create(resources.getString(R.string.Label), draftPhone.getLabelOrEmpty(context),
                        DEFAULT_INDEX + 1, InfoItemTextFragment.ItemStyle._pen_);
                typeField = InfoItemTextFragment.create(resources.getString(R.string.Type), draftPhone.getTypeDisplayable(context),
                        DEFAULT_INDEX + 2, InfoItemTextFragment.ItemStyle._pen_);
                // The primary flag is shown as the localized yes or no string, not as a boolean.
                String primaryLabel = resources.getString(draftPhone.isPrimary() ?
                        R.string.yes : R.string.no);
                primaryField = InfoItemTextFragment.create(resources.getString(R.string.Primary), primaryLabel,
                        DEFAULT_INDEX + 3, InfoItemTextFragment.ItemStyle._pen_);
                // Add mode creates only the blue "Add" button; update mode creates "Update" plus a
                // red "Delete" button at index 5.
                if (this.phone == null) {
                    actionButton = InfoItemTextFragment.createWithArguments(resources.getString(R.string.AddPhone), "",
                            DEFAULT_INDEX + 4, InfoItemTextFragment.ItemStyle._button_, R.color.blue_2, R.color.dark_gray, "",
                            -1, R.color.dark_gray, 0);
                } else {
                    actionButton = InfoItemTextFragment.createWithArguments(resources.getString(R.string.UpdatePhone), "",
                            DEFAULT_INDEX + 4, InfoItemTextFragment.ItemStyle._button_, R.color.blue_2, R.color.dark_gray, "",
                            -1, R.color.dark_gray, 0);
                    deleteButton = InfoItemTextFragment.createWithArguments(resources.getString(R.string.DeletePhone), "",
                            DEFAULT_INDEX + 5, InfoItemTextFragment.ItemStyle._button_, R.color.red_2, R.color.dark_gray, "",
                            -1, R.color.dark_gray, 0);
                }

                // Order of the scroll area: 20-dip divider, four field rows, 10-dip divider,
                // action button, 30-dip divider, optional delete button, closing 30-dip divider.
                DividerFragment divider1 = DividerFragment.newInstance(R.dimen.view_size_20_dip);
                commitFragment(scrollLayout.getId(), divider1, null);
                showInScrollable(phoneField);
                showInScrollable(labelField);
                showInScrollable(typeField);
                showInScrollable(primaryField);
                DividerFragment divider5 = DividerFragment.newInstance(R.dimen.view_size_10_dip);
                commitFragment(scrollLayout.getId(), divider5, null);
                showInScrollable(actionButton);
                DividerFragment divider2 = DividerFragment.newInstance(R.dimen.view_size_30_dip);
                commitFragment(scrollLayout.getId(), divider2, null);
                // Null in add mode on a fresh instance, so no delete row appears.
                if (deleteButton != null) {
                    showInScrollable(deleteButton);
                }
                DividerFragment divider3 = DividerFragment.newInstance(R.dimen.view_size_30_dip);
                commitFragment(scrollLayout.getId(), divider3, null);
            }
        }

        bottomLayout.removeAllViews();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void finishWithResult() {
        // For example, with backDisabled set, a back request here does nothing and no slide
        // transition runs.
        if (backDisabled) {
            return;
        }
        // The slide animation is only applied when the back handling actually ran.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onPause() {
        Context context = getApplicationContext();
        if (context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            // Unregistering and nulling before super.onPause leaves no receiver attached while
            // paused.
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
            // A receiver held from an earlier resume goes to unregisterReceiver before a new PhoneInfoItemReceiver
            // replaces it.
            if (infoReceiver != null) {
                localBroadcastHelper.unregisterReceiver(infoReceiver);
            }
            // The new receiver gets this activity, resources and application context; the
            // activity's public fields are what it can reach.
            infoReceiver = new PhoneInfoItemReceiver(this, res, context);
            localBroadcastHelper.registerReceiver(infoReceiver, new IntentFilter("InfoItemTextFragmentAction"));
        }
    }
}
