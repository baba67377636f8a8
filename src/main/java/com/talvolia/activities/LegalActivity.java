/*
 * Builds a legal menu of privacy policy, terms of use and version rows, and routes row taps by
 * position to web pages or a hidden settings screen. Each row is created with its LegalMenuItem
 * ordinal as its id, which onItemClick turns back into the enum, so enum order and row ids must
 * stay in step. The links come from the ThemeApplier fetched as service 29 when services are
 * ready.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.content.res.Resources;

import app.ui.callbacks.BaseTTActivity;

import com.talvolia.common.BWApplication;

import app.common.AccountPickListener;

import gov.ca.dmv.testbuddy.R;

import app.service.ServiceFactory;
import app.service.ThemeApplier;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SectionHeaderFragment;
import app.ui.TextRowFragment;

import web.WebLinks;

public class LegalActivity extends BaseTTActivity implements AccountPickListener {

    /**
     * Ordinals 0, 1 and 2 are the row ids; reordering the constants changes which row opens what.
     */
    public enum LegalMenuItem {
        _privacy_,
        _tou_,
        _version_
    }

    public ThemeApplier branding;

    /**
     * Set back to 0 each time onServicesReady runs, so taps made before a rebuild do not carry
     * over.
     */
    public int versionTapCount;

    @Override
    public void onServicesReady(ServiceFactory serviceFactory) {
        branding = (ThemeApplier) getServiceRegistry().getService(29);
        versionTapCount = 0;
        topLayout.removeAllViews();
        Resources resources = getResources();
        HeaderFragment h = HeaderFragment.newInstanceWithBack(resources.getString(R.string.legal),
                true);
        showInHeader(h);
        scrollLayout.removeAllViews();
        SectionHeaderFragment s1 = SectionHeaderFragment
                .newInstance(false);
        commitFragment(scrollLayout.getId(), s1, null);
        TextRowFragment o1 = TextRowFragment.newInstance(LegalMenuItem._privacy_.ordinal(),
                resources.getString(R.string.privacy_policy_menu), true);
        commitFragment(scrollLayout.getId(), o1, null);
        DividerFragment d1 = new DividerFragment();
        commitFragment(scrollLayout.getId(), d1, null);
        TextRowFragment o2 = TextRowFragment.newInstance(LegalMenuItem._tou_.ordinal(),
                resources.getString(R.string.terms_of_use_menu), true);
        commitFragment(scrollLayout.getId(), o2, null);
        DividerFragment d2 = new DividerFragment();
        commitFragment(scrollLayout.getId(), d2, null);
        SectionHeaderFragment s2 = SectionHeaderFragment
                .newInstance(false);
        commitFragment(scrollLayout.getId(), s2, null);
        // Only the version row uses the long factory, with many positional arguments whose order
        // must match newInstanceWithArgs.
        TextRowFragment o3 = TextRowFragment.newInstanceWithArgs(LegalMenuItem._version_.ordinal(),
                resources.getString(R.string.version),
                false,
                R.color.black,
                false,
                "",
                0,
                R.dimen.view_size_15_dip,
                R.dimen.view_size_15_dip,
                "17.4.22052301.321 (321)",
                R.color.gray,
                false,
                true);
        commitFragment(scrollLayout.getId(), o3, null);
    }

    @Override
    public void refreshContent() {
        // none
    }

    @Override
    public void finishWithResult() {
        // Back goes through onBackPressed with the same slide-in and slide-out animation pair used
        // by the other screens here.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onItemClick(int position) {
        // position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        LegalMenuItem legal = LegalMenuItem.values()[position];
        switch (legal) {
            case _privacy_:
                Resources resources = getResources();
                WebLinks.open(this, resources.getString(R.string.privacy_policy_menu),
                        branding.privacyPolicyUrl);
                break;
            case _tou_:
                resources = getResources();
                WebLinks.open(this, resources.getString(R.string.terms_of_use_menu),
                        branding.termsOfServiceUrl);
                break;
            case _version_:
                // ten taps on the version row open the settings screen once
                ++versionTapCount;
                // debugUnlocked lives on the application object, not on this screen. Once it is
                // true, further taps open nothing, though the count keeps rising.
                if (versionTapCount >= 10
                        && !((BWApplication) getApplication()).debugUnlocked) {
                    ((BWApplication) getApplication()).debugUnlocked = true;
                    startActivity(new Intent(this, SettingsActivity.class));
                    overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                }
                break;
        }
    }
}
