/*
 * Builds a menu of rows for sending feedback, sharing the app and rating it, and handles the
 * tapped row. Each row is shown or hidden by AccountManager flags, and share and rate also depend
 * on a config switch. A row's id is the ordinal of its FeedbackOption, and onOptionSelected maps
 * the id back to choose an email, share or store intent. The app name and support email come from
 * the ThemeApplier fetched when services are ready.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.net.Uri;

import app.common.AccountPickListener;
import app.common.ConfigReader;
import app.common.Dialogs;
import app.service.AccountManager;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SectionHeaderFragment;
import app.ui.TextRowFragment;
import app.ui.callbacks.BaseTTActivity;
import app.common.DialogUtils;
import app.ui.callbacks.FeedbackDialogListener;

import gov.ca.dmv.testbuddy.R;

public class FeedbackActivity extends BaseTTActivity implements AccountPickListener {

    /**
     * Set in onServicesReady; onOptionSelected reads supportEmail and appName from it, so rows
     * must not be tapped before that.
     */
    public ThemeApplier userInfo;

    @Override
    public void onServicesReady(ServiceFactory services) {
        this.userInfo = (ThemeApplier) getServiceRegistry().getService(29);
        AccountManager authService = getUserService();

        // Both layouts are emptied first, so calling onServicesReady again rebuilds the rows
        // instead of adding duplicates.
        topLayout.removeAllViews();
        HeaderFragment headerFragment = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.feedback), true);
        showInHeader(headerFragment);

        scrollLayout.removeAllViews();
        SectionHeaderFragment sectionFragment = SectionHeaderFragment.newInstance(false);
        commitFragment(scrollLayout.getId(), sectionFragment, null);

        if (authService.shouldShowContact()) {
            // Row ids are FeedbackOption ordinals, so reordering the enum changes which action a
            // row starts.
            TextRowFragment feedbackFragment = TextRowFragment.newInstance(FeedbackOption.feedback.ordinal(), getResources().getString(R.string.send_feedback), true);
            commitFragment(scrollLayout.getId(), feedbackFragment, null);

            DividerFragment dividerFragment = new DividerFragment();
            commitFragment(scrollLayout.getId(), dividerFragment, null);
        }

        // Defaults to true; when false, the share and rate rows are hidden whatever the
        // AccountManager flags say.
        if (ConfigReader.getBoolean(getApplicationContext(), "public.deployment.enable", true)) {
            if (authService.shouldShowShareApp()) {
                TextRowFragment shareFragment = TextRowFragment.newInstance(FeedbackOption.share.ordinal(), getResources().getString(R.string.share) + " " + this.userInfo.appName, true);
                commitFragment(scrollLayout.getId(), shareFragment, null);

                DividerFragment dividerFragment = new DividerFragment();
                commitFragment(scrollLayout.getId(), dividerFragment, null);
            }

            // As the last row, rate gets no divider after it.
            if (authService.shouldShowRateApp()) {
                TextRowFragment rateFragment = TextRowFragment.newInstance(FeedbackOption.rate.ordinal(), getResources().getString(R.string.rate) + " " + this.userInfo.appName, true);
                commitFragment(scrollLayout.getId(), rateFragment, null);
            }
        }
    }

    @Override
    public void finishWithResult() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onOptionSelected(int optionId) {
        // Indexes values() by the row id; an id outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        FeedbackOption option = FeedbackOption.values()[optionId];
        switch (option) {
            case feedback:
                String emailAddress = userInfo.supportEmail;
                // With no support email there is no one to write to, so a dialog is shown instead.
                if (emailAddress == null || emailAddress.isEmpty()) {
                    String dialogTitle = getResources().getString(R.string.send_feedback);
                    String dialogMessage = getResources().getString(R.string.contact_manager);
                    FeedbackDialogListener listener = new FeedbackDialogListener(this);
                    String dialogConfirm = getResources().getString(R.string.ok);
                    Dialogs.showMessage(this, dialogTitle, dialogMessage, dialogConfirm, listener);
                    break;
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback));

                // The message/rfc822 type limits the chooser to apps that can send email.
                emailIntent.setType("message/rfc822");

                startActivity(Intent.createChooser(emailIntent,
                        getResources().getString(R.string.choose_application)));
                break;

            case share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareSub = this.userInfo.appName;
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                // The body is the download text, a blank line, then the store listing URL built
                // from this package name.
                String shareBody = getResources().getString(R.string.download_from_here)
                        + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.choose_application)));
                break;

            case rate:
                Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    startActivity(marketIntent);
                    overridePendingTransition(R.anim.bottom_slide_in, R.anim.stay);
                } catch (Exception e) {
                    DialogUtils.openUri(this, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                }
                break;

            // No row is ever built for diag, so this case does nothing.
            case diag:
                break;
        }
    }

    public enum FeedbackOption {
        feedback, share, rate, diag
    }
}
