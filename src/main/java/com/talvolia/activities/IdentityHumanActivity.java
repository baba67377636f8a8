/*
 * Shows one person's identity as a scrolling list of fragment rows. The identity, organisation id
 * and header title are read from the launching intent. The header and scroll area are then
 * rebuilt, and the fleet service is asked for personal info. There is one row per phone and per
 * address, and attachments and comments for accounts that are not customers. Section headers call
 * back into onSectionToggled, which shows or hides the fragments kept in fields in one
 * transaction. A local broadcast receiver for info item actions is registered in onResumeFragments
 * and dropped in onPause.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.Account;
import app.service.FleetService;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.callbacks.BaseTTActivity;
import callbacks.InfoItemTextReceiver;
import app.ui.callbacks.PersonalInfoCallback;

import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.SelectableHeaderFragment;

import gov.ca.dmv.testbuddy.R;

import parcel.HumanIdentityParcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class IdentityHumanActivity extends BaseTTActivity implements
        SelectableHeaderFragment.SectionToggleListener {

    /**
     * The ordinal of each constant is handed to a SelectableHeaderFragment as its section index
     * and mapped back with values() in onSectionToggled, so reordering or inserting constants
     * changes which section an existing header index selects.
     */
    public enum DetailSection {
        eDetails, eAttachments, eComments
    }

    public AttachmentsFragment attachmentsFragment;
    public CommentsFragment commentsFragment;
    public InfoItemTextFragment firstNameFragment;
    public InfoItemTextFragment lastNameFragment;
    /**
     * These lists get one entry per phone and one per address, in the identity's order. They are
     * created even when no identity arrives, so they are empty rather than null and the toggle
     * loops simply do nothing.
     */
    public ArrayList<InfoItemTextFragment> phoneFragments;
    public ArrayList<InfoItemTextFragment> addressFragments;
    public InfoItemTextFragment titleFragment;
    public InfoItemTextFragment usernameFragment;

    public int orgId;
    public BWHumanIdentity identity;
    public String title;

    /**
     * This field is set in onResumeFragments and removed and nulled in onPause, so it is null
     * while the activity is paused.
     */
    public BroadcastReceiver broadcastReceiver;

    @Override
    public void onServicesReady(final ServiceFactory serviceFactory) {
        Intent intent = getIntent();

        // If the extra is missing, identity stays null, which skips the service request, the phone
        // and address rows, and attachments and comments below.
        HumanIdentityParcel identityParcel = (HumanIdentityParcel) intent.getParcelableExtra("KeyHumanIdentity");
        if (identityParcel != null) {
            identity = (BWHumanIdentity) identityParcel.value;
        }
        // This is -1 when the extra is absent, and it is only passed on to the comments fragment.
        orgId = intent.getIntExtra("KeyOrgId", -1);
        title = intent.getStringExtra("KeyTitle");

        // A null or empty title falls back to a resource string, so the header is not given blank
        // text.
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.vehicle);
        }

        // Both containers are emptied before anything is added, so the screen is rebuilt from
        // scratch each time this method runs.
        topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithBack(title, true));

        Resources res = getResources();
        Context context = getApplicationContext();
        String notAvailable = res.getString(R.string.NA);

        scrollLayout.removeAllViews();

        // Identity
        DividerFragment divFragment1 = DividerFragment
            .newInstance(R.dimen.view_size_10_dip);

        commitFragment(scrollLayout.getId(), divFragment1, null);

        // The title and name rows start at the N/A text. They are public fields, so the
        // PersonalInfoCallback created below, which holds this activity, can reach them.
        titleFragment = InfoItemTextFragment
            .create(res.getString(R.string.Title), notAvailable, 0,
                    InfoItemTextFragment.ItemStyle._none_);
        commitFragment(scrollLayout.getId(), titleFragment, null);

        firstNameFragment = InfoItemTextFragment.create(
            res.getString(R.string.first_name), notAvailable, 0,
            InfoItemTextFragment.ItemStyle._none_);
        commitFragment(scrollLayout.getId(), firstNameFragment, null);

        lastNameFragment = InfoItemTextFragment.create(
            res.getString(R.string.last_name), notAvailable, 0,
            InfoItemTextFragment.ItemStyle._none_);
        commitFragment(scrollLayout.getId(), lastNameFragment, null);

        // Details
        DividerFragment divFragment2 = DividerFragment
            .newInstance(R.dimen.view_size_10_dip);

        commitFragment(scrollLayout.getId(), divFragment2, null);

        // The ordinal passed here comes back as the section argument of onSectionToggled when this
        // header is toggled.
        SelectableHeaderFragment detailsHeaderFragment = SelectableHeaderFragment
            .newInstance(res.getString(R.string.Details), true,
                    DetailSection.eDetails.ordinal());

        commitFragment(scrollLayout.getId(), detailsHeaderFragment, null);

        DividerFragment divFragment3 = DividerFragment
            .newInstance(R.dimen.view_size_1_dip);

        commitFragment(scrollLayout.getId(), divFragment3, null);

        // Unlike the rows above, the username row starts with an empty value instead of N/A.
        usernameFragment = InfoItemTextFragment.createWithArguments(
            res.getString(R.string.username), "", 0,
            InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray,
            R.color.dark_gray, "", -1, R.color.dark_gray, 2);
        commitFragment(scrollLayout.getId(), usernameFragment, null);

        phoneFragments = new ArrayList<InfoItemTextFragment>();
        addressFragments = new ArrayList<InfoItemTextFragment>();

        // ask the service for details on user
        if (identity != null) {
            // The service is fetched from the static factory with argument 2 and then cast, so a
            // different service type there fails at run time with ClassCastException.
            FleetService fleetService = (FleetService) ServiceFactory
                .getInstance(getApplicationContext()).getService(2);

            fleetService.fetchPersonalInfo(identity.getId(),
                    identity.getPrivateKeys(), new PersonalInfoCallback(this,
                            notAvailable));

            // phones
            int phoneCount = identity.getPhones().size();

            // Each phone title is built from its position and the total count; for example, the
            // second of three phones is titled with j = 1 and phoneCount = 3.
            for (int j = 0; j < phoneCount; j++) {
                BWPhone phone = identity.getPhones().get(j);

                InfoItemTextFragment phoneFragment = InfoItemTextFragment
                    .createWithArguments(phone.getPhoneTitleMultilineString(j,
                            phoneCount, context),
                            phone.getPhoneOrEmpty(context), 0,
                            InfoItemTextFragment.ItemStyle._none_,
                            R.color.dark_gray, R.color.dark_gray, "", -1,
                            R.color.dark_gray, 4);
                commitFragment(scrollLayout.getId(), phoneFragment, null);

                phoneFragments.add(phoneFragment);
            }
            // addresses
            int addressCount = identity.getAddresses().size();

            for (int k = 0; k < addressCount; k++) {
                BWAddress address = identity.getAddresses().get(k);

                // Address rows use the arrow style and the id k + 1000, so the third address (k =
                // 2) gets 1002, while phone, name and username rows pass 0.
                InfoItemTextFragment addressFragment = InfoItemTextFragment
                    .createWithArguments(
                            address.getAddressTitleMultilineString(k,
                                    addressCount, getApplicationContext()),
                            address.getAddressMultilineString(
                                getApplicationContext()), k + 1000,
                            InfoItemTextFragment.ItemStyle._arrow_,
                            R.color.dark_gray, R.color.dark_gray, "", -1,
                            R.color.dark_gray, 0);

                commitFragment(scrollLayout.getId(), addressFragment, null);

                addressFragments.add(addressFragment);
            }
            // attachments
            if ( !Account.getInstance(this).isCustomer()) {
                DividerFragment divFragment6 = DividerFragment
                    .newInstance(R.dimen.view_size_10_dip);

                commitFragment(scrollLayout.getId(), divFragment6, null);

                // Attachments are built from the identity's own list and placed after their header
                // row through showInScrollable, not commitFragment.
                this.attachmentsFragment = AttachmentsFragment.newInstance(
                        identity.getId(), AttachmentsFragment.AttachmentTarget.eIdentity,
                        identity.getAttachments());

                SelectableHeaderFragment attachmentsHeaderFragment = SelectableHeaderFragment
                    .newInstance(res.getString(R.string.Attachments), false,
                            DetailSection.eAttachments.ordinal());

                commitFragment(scrollLayout.getId(), attachmentsHeaderFragment,
                        null);

                showInScrollable(attachmentsFragment);

                // comments
                DividerFragment divFragment7 = DividerFragment
                    .newInstance(R.dimen.view_size_10_dip);

                commitFragment(scrollLayout.getId(), divFragment7, null);

                // Comments are keyed by the identity id and the intent's orgId, which is -1 when
                // none was supplied.
                this.commentsFragment = CommentsFragment
                    .newInstance(identity.getId(), orgId,
                            CommentsFragment.CommentTarget.eIdentityComment);

                SelectableHeaderFragment commentsHeaderFragment = SelectableHeaderFragment
                    .newInstance(res.getString(R.string.Comments), false,
                            DetailSection.eComments.ordinal());

                commitFragment(scrollLayout.getId(), commentsHeaderFragment,
                        null);

                showInScrollable(commentsFragment);
            }
        }

        // The bottom bar is cleared and left empty on this screen.
        bottomLayout.removeAllViews();
    }

    /**
     * All content is built in onServicesReady, so a refresh request does nothing here.
     */
    @Override
    public void refreshContent() {}

    /**
     * Default back handling runs first, then the exit animation is replaced with a slide;
     * overridePendingTransition must follow the finishing call to apply to it.
     */
    @Override
    public void finishWithResult() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * No views are built here; existing fragments are only shown or hidden, and all changes go
     * into one transaction.
     */
    @Override
    public void onSectionToggled(int section, boolean isSelected) {
        // Handle hiding/showing of the various details
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // section must be a DetailSection ordinal; any other value throws
        // ArrayIndexOutOfBoundsException.
        DetailSection detailSection = DetailSection.values()[section];

        switch (detailSection) {
        // Title and name rows are outside this group and always stay visible; only username,
        // phones and addresses follow the Details header.
        case eDetails: {
            if (isSelected) {
                transaction.show(usernameFragment);
                for (Fragment frag : phoneFragments) {
                    transaction.show(frag);
                }
                for (Fragment frag : addressFragments) {
                    transaction.show(frag);
                }
            }
            else {
                transaction.hide(usernameFragment);
                for (Fragment frag : phoneFragments) {
                    transaction.hide(frag);
                }
                for (Fragment frag : addressFragments) {
                    transaction.hide(frag);
                }
            }
            break;
        }
        case eAttachments: {
            if (isSelected) {
                transaction.show(attachmentsFragment);
            }
            else {
                transaction.hide(attachmentsFragment);
            }
            break;
        }
        // Showing comments also scrolls them to the bottom; hiding them also dismisses the
        // keyboard.
        case eComments: {
            if (isSelected) {
                transaction.show(commentsFragment);
                commentsFragment.scrollToBottom();
            }
            else {
                transaction.hide(commentsFragment);
                hideKeyboard();
            }
            break;
        }
        }

        // None of the show or hide calls above change the screen until this commit.
        transaction.commit();
    }

    /**
     * The receiver is unregistered before the superclass call, and the field is nulled so that
     * onResumeFragments sees no active receiver.
     */
    @Override
    public void onPause() {
        Context context = getApplicationContext();

        if (context != null) {
            LocalBroadcastManager localBroadcastHelper = LocalBroadcastManager.getInstance(context);

            if (broadcastReceiver != null) {
                localBroadcastHelper.unregisterReceiver(broadcastReceiver);

                broadcastReceiver = null;
            }
        }

        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        Context context = getApplicationContext();

        if (context != null) {
            LocalBroadcastManager localBroadcastHelper = LocalBroadcastManager.getInstance(context);

            // Any receiver still registered is removed first, so two resumes without a pause do
            // not leave two receivers for the same action.
            if (broadcastReceiver != null)
                localBroadcastHelper.unregisterReceiver(broadcastReceiver);

            // A new receiver holding this activity is registered for the
            // InfoItemTextFragmentAction action only.
            broadcastReceiver = new InfoItemTextReceiver(this);

            // listen for actions sent by the info item fragments
            localBroadcastHelper.registerReceiver(broadcastReceiver,
                    new IntentFilter("InfoItemTextFragmentAction"));
        }
    }
}
