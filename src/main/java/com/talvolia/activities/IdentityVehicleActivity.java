/*
 * Shows a vehicle identity as a scrolling list of fragment rows. The identity and organisation id
 * are read from the launching intent. Every field is resolved to display text, falling back to an
 * N/A string, so the same set of rows appears whether or not an identity arrived. Label, make,
 * model and year rows are always visible. The detail rows are kept in fields so that
 * onSectionToggled can show or hide them as one group, together with attachments and comments for
 * accounts that are not customers.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.Account;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.InfoItemTextFragment.ItemStyle;
import com.talvolia.fragments.SelectableHeaderFragment;

import util.StringUtils;

import gov.ca.dmv.testbuddy.R;

import app.parcel.EntityIdentityParcel;
import app.parcel.ParcelableHolder;

public class IdentityVehicleActivity extends BaseTTActivity implements
        SelectableHeaderFragment.SectionToggleListener {

    /**
     * The constants' ordinals are the section indexes given to the header fragments and read back
     * in onSectionToggled, so reordering them changes what each header toggles.
     */
    public enum DetailSection {
        eDetails, eAttachments, eComments
    }

    /**
     * These detail rows are fields because the toggle handler needs them. Every one of them is
     * assigned in onServicesReady regardless of whether an identity was found.
     */
    public InfoItemTextFragment vinFragment, externalIdFragment, marketFragment,
            bodyTypeFragment, exteriorColorFragment,
            exteriorColorOemFragment, fuelTypeIdFragment,
            interiorColorFragment, interiorColorOemFragment,
            licensePlateFragment, licensePlateExpirationFragment,
            licensePlateIssuedByFragment, transmissionFragment,
            trimFragment, vehicleTypeFragment;
    public AttachmentsFragment attachmentsFragment;
    public CommentsFragment commentsFragment;

    /**
     * This stays null when the intent has no vehicle identity extra; the rows then show N/A and
     * attachments and comments are skipped.
     */
    public BWVehicleIdentity identity;

    public int orgId;

    @Override
    public void onServicesReady(final ServiceFactory serviceFactory) {
        Intent intent = getIntent();

        // The extra is cast to EntityIdentityParcel and its value to BWVehicleIdentity, so either
        // cast throws ClassCastException if the intent carries another type.
        ParcelableHolder deliveryRequestParcel = (EntityIdentityParcel) intent
                .getParcelableExtra("KeyVehicleIdentity");
        if (deliveryRequestParcel != null) {
            identity = (BWVehicleIdentity) deliveryRequestParcel.value;
        }

        // This is -1 when the extra is absent, and it is only passed on to the comments fragment.
        orgId = intent.getIntExtra("KeyOrgId", -1);

        topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithBack(getResources()
                .getString(R.string.job_info_vehicle), true));

        Resources res = getResources();
        String notAvailable = res.getString(R.string.NA);

        // Every display value starts as N/A, so with no identity all rows are still created and
        // each shows N/A.
        String label = notAvailable;
        String make = notAvailable;
        String model = notAvailable;
        String year = notAvailable;

        String vin = notAvailable;
        String externalId = notAvailable;
        String vehicleType = notAvailable;
        String market = notAvailable;
        String bodyType = notAvailable;
        String exteriorColor = notAvailable;
        String exteriorColorOEM = notAvailable;
        String fuelTypeId = notAvailable;
        String interiorColor = notAvailable;
        String interiorColorOEM = notAvailable;
        String licensePlate = notAvailable;
        String licensePlateExpiration = notAvailable;
        String licensePlateIssuedBy = notAvailable;
        String transmission = notAvailable;
        String trim = notAvailable;

        if (identity != null) {
            label = StringUtils.orDefault(identity.getLabel(), notAvailable);
            make = StringUtils.orDefault(identity.getMake(), notAvailable);
            model = StringUtils.orDefault(identity.getModel(), notAvailable);
            // A year of 0 counts as unknown and keeps N/A; any other value, such as 2018, becomes
            // the text "2018".
            int y = identity.getYear();
            if (y != 0) {
                year = String.valueOf(y);
            }

            vin = StringUtils.orDefault(identity.getVin(), notAvailable);
            externalId = StringUtils.orDefault(identity.getExternalId(),
                    notAvailable);
            vehicleType = StringUtils.orDefault(identity.getVehicleType(),
                    notAvailable);
            market = StringUtils.orDefault(identity.getMarket(), notAvailable);
            bodyType = StringUtils.orDefault(identity.getBodyType(), notAvailable);
            exteriorColor = StringUtils
                    .orDefault(identity.getExteriorColor(), notAvailable);
            exteriorColorOEM = StringUtils.orDefault(
                    identity.getExteriorColorOEM(), notAvailable);
            fuelTypeId = StringUtils.orDefault(identity.getFuelTypeId(),
                    notAvailable);
            interiorColor = StringUtils.orDefault(identity.getInteriorColor(),
                    notAvailable);
            interiorColorOEM = StringUtils.orDefault(
                    identity.getInteriorColorOEM(), notAvailable);
            licensePlate = StringUtils.orDefault(identity.getLicensePlate(),
                    notAvailable);
            // The expiration text is taken directly from the identity's own formatter, without the
            // orDefault fallback used for the other fields.
            licensePlateExpiration = identity
                    .getLicensePlateExpirationString(getApplicationContext());
            licensePlateIssuedBy = StringUtils.orDefault(
                    identity.getLicensePlateIssuedBy(), notAvailable);
            transmission = StringUtils.orDefault(identity.getTransmission(),
                    notAvailable);
            trim = StringUtils.orDefault(identity.getTrim(), notAvailable);
        }

        // The scroll area is emptied first so the rows below are the only content after this
        // method.
        scrollLayout.removeAllViews();

        // Identity
        DividerFragment divFragment1 = DividerFragment
                .newInstance(R.dimen.view_size_10_dip);

        commitFragment(scrollLayout.getId(), divFragment1, null);

        // Label, make, model and year rows are locals placed above the Details header and never
        // referenced again, so no section toggle hides them.
        InfoItemTextFragment labelFragment = InfoItemTextFragment
                .create(res.getString(R.string.Label), label, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), labelFragment, null);

        InfoItemTextFragment makeFragment = InfoItemTextFragment
                .create(res.getString(R.string.Make), make, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), makeFragment, null);

        InfoItemTextFragment modelFragment = InfoItemTextFragment
                .create(res.getString(R.string.Model), model, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), modelFragment, null);

        InfoItemTextFragment yearFragment = InfoItemTextFragment
                .create(res.getString(R.string.Year), year, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), yearFragment, null);

        // Details
        DividerFragment divFragment2 = DividerFragment
                .newInstance(R.dimen.view_size_10_dip);

        commitFragment(scrollLayout.getId(), divFragment2, null);

        // The Details header here gets false as its second argument, while the Comments header
        // further down gets true; the human identity screen passes these the other way round.
        SelectableHeaderFragment detailsHeaderFragment = SelectableHeaderFragment
                .newInstance(res.getString(R.string.Details), false,
                             DetailSection.eDetails.ordinal());

        commitFragment(scrollLayout.getId(), detailsHeaderFragment, null);

        DividerFragment divFragment3 = DividerFragment
                .newInstance(R.dimen.view_size_1_dip);

        commitFragment(scrollLayout.getId(), divFragment3, null);

        // These rows are committed to scrollLayout in this order. onSectionToggled lists them in a
        // different order, which does not matter there because they change together in one
        // transaction.
        vinFragment = InfoItemTextFragment.create(
                res.getString(R.string.VIN), vin, 0,
                ItemStyle._none_);
        commitFragment(scrollLayout.getId(), vinFragment, null);

        externalIdFragment = InfoItemTextFragment.create(
                res.getString(R.string.external_id), externalId, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), externalIdFragment, null);

        vehicleTypeFragment = InfoItemTextFragment.create(
                res.getString(R.string.Vehicle_type), vehicleType, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), vehicleTypeFragment, null);

        marketFragment = InfoItemTextFragment.create(
                res.getString(R.string.Market), market, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), marketFragment, null);

        bodyTypeFragment = InfoItemTextFragment.create(
                res.getString(R.string.Body_type), bodyType, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), bodyTypeFragment, null);

        transmissionFragment = InfoItemTextFragment.create(
                res.getString(R.string.Transmission), transmission, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), transmissionFragment, null);

        trimFragment = InfoItemTextFragment.create(
                res.getString(R.string.Trim), trim, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), trimFragment, null);

        fuelTypeIdFragment = InfoItemTextFragment.create(
                res.getString(R.string.Fuel_type_id), fuelTypeId, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), fuelTypeIdFragment, null);

        exteriorColorFragment = InfoItemTextFragment.create(
                res.getString(R.string.Exterior_color), exteriorColor, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), exteriorColorFragment, null);

        exteriorColorOemFragment = InfoItemTextFragment.create(
                res.getString(R.string.Exterior_color_oem), exteriorColorOEM, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), exteriorColorOemFragment, null);

        interiorColorFragment = InfoItemTextFragment.create(
                res.getString(R.string.Interior_color), interiorColor, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), interiorColorFragment, null);

        interiorColorOemFragment = InfoItemTextFragment.create(
                res.getString(R.string.Interior_color_oem), interiorColorOEM, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), interiorColorOemFragment, null);

        licensePlateFragment = InfoItemTextFragment.create(
                res.getString(R.string.Licence_plate), licensePlate, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), licensePlateFragment, null);

        licensePlateExpirationFragment = InfoItemTextFragment.create(
                res.getString(R.string.Licence_plate_expiration), licensePlateExpiration, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), licensePlateExpirationFragment, null);

        licensePlateIssuedByFragment = InfoItemTextFragment.create(
                res.getString(R.string.Licence_plate_issued_by), licensePlateIssuedBy, 0, ItemStyle._none_);
        commitFragment(scrollLayout.getId(), licensePlateIssuedByFragment, null);

        // Attachments and comments need both an account that is not a customer and a non-null
        // identity; otherwise both fragment fields are left unset by this method.
        if ( !Account.getInstance(this).isCustomer() && identity != null) {
            // Attachments
            DividerFragment divFragment6 = DividerFragment
                    .newInstance(R.dimen.view_size_10_dip);

            commitFragment(scrollLayout.getId(), divFragment6, null);

            // Attachments come from the identity's own list and are placed after their header
            // through showInScrollable, not commitFragment.
            this.attachmentsFragment = AttachmentsFragment.newInstance(
                    identity.getId(),
                    AttachmentsFragment.AttachmentTarget.eIdentity, identity.getAttachments());

            SelectableHeaderFragment attachmentsHeaderFragment = SelectableHeaderFragment
                    .newInstance(res.getString(R.string.Attachments),
                                 false,
                                 DetailSection.eAttachments.ordinal());

            commitFragment(scrollLayout.getId(), attachmentsHeaderFragment,
                           null);

            showInScrollable(attachmentsFragment);

            // comments
            DividerFragment divFragment7 = DividerFragment
                    .newInstance(R.dimen.view_size_10_dip);

            commitFragment(scrollLayout.getId(), divFragment7, null);

            // Comments are keyed by the vehicle identity id and the intent's orgId, so they go to
            // the identity rather than to a job.
            this.commentsFragment = CommentsFragment
                    .newInstance(identity.getId(),
                            orgId, CommentsFragment.CommentTarget.eIdentityComment);

            SelectableHeaderFragment commentsHeaderFragment = SelectableHeaderFragment
                    .newInstance(res.getString(R.string.Comments),
                                 true,
                                 DetailSection.eComments.ordinal());

            commitFragment(scrollLayout.getId(), commentsHeaderFragment,
                           null);

            showInScrollable(commentsFragment);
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
     * overridePendingTransition must follow the finishing call to take effect for it.
     */
    @Override
    public void finishWithResult() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Fragments are only shown or hidden here, never recreated, so their contents stay as built in
     * onServicesReady.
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
        // All fifteen detail rows switch as one group. A new detail field must be added to both
        // the show list and the hide list, or it will ignore the Details header.
        case eDetails: {
            if (isSelected) {
                transaction.show(vinFragment);
                transaction.show(externalIdFragment);
                transaction.show(vehicleTypeFragment);
                transaction.show(marketFragment);
                transaction.show(exteriorColorFragment);
                transaction.show(exteriorColorOemFragment);
                transaction.show(fuelTypeIdFragment);
                transaction.show(interiorColorFragment);
                transaction.show(interiorColorOemFragment);
                transaction.show(licensePlateFragment);
                transaction.show(licensePlateExpirationFragment);
                transaction.show(licensePlateIssuedByFragment);
                transaction.show(bodyTypeFragment);
                transaction.show(transmissionFragment);
                transaction.show(trimFragment);
            }
            else {
                transaction.hide(vinFragment);
                transaction.hide(externalIdFragment);
                transaction.hide(vehicleTypeFragment);
                transaction.hide(marketFragment);
                transaction.hide(exteriorColorFragment);
                transaction.hide(exteriorColorOemFragment);
                transaction.hide(fuelTypeIdFragment);
                transaction.hide(interiorColorFragment);
                transaction.hide(interiorColorOemFragment);
                transaction.hide(licensePlateFragment);
                transaction.hide(licensePlateExpirationFragment);
                transaction.hide(licensePlateIssuedByFragment);
                transaction.hide(bodyTypeFragment);
                transaction.hide(transmissionFragment);
                transaction.hide(trimFragment);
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
     * This only defers to the superclass. Unlike the human identity screen, no receiver for info
     * item actions is registered here.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }
}
