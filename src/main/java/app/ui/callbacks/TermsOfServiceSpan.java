/*
 * Clickable span over part of the agreement text. A tap opens the URL from the ThemeApplier in the
 * activity's service registry through WebLinks, titled with the terms of use menu string.
 */
package app.ui.callbacks;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talvolia.activities.SignUpOrLoginActivity;

import app.service.ThemeApplier;
import web.WebLinks;

import gov.ca.dmv.testbuddy.R;

/**
 * The "terms of use" words of the agreement text: a tap opens the terms page (theme or config
 * URL).
 */
public class TermsOfServiceSpan extends ClickableSpan {
    public final SignUpOrLoginActivity activity;

    public TermsOfServiceSpan(SignUpOrLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // The URL is read when the user taps, so the ThemeApplier's value at that moment is the
        // one opened.
        ThemeApplier theme = (ThemeApplier) activity.getServiceRegistry().getService(29);
        WebLinks.open(activity, activity.getString(R.string.terms_of_use_menu), theme.termsOfServiceUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Without a call to super the default link color is skipped. Only the underline marks
        // these words.
        ds.setUnderlineText(true);
    }
}
