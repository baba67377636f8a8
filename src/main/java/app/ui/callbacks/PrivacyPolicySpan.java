/*
 * Clickable span over part of the agreement text. It takes the URL from the ThemeApplier in the
 * activity's service registry and opens it through WebLinks, titled with the privacy policy menu
 * string.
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
 * The "privacy policy" words of the agreement text: a tap opens the privacy policy page (theme or config
 * URL).
 */
public class PrivacyPolicySpan extends ClickableSpan {
    public final SignUpOrLoginActivity activity;

    public PrivacyPolicySpan(SignUpOrLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // The URL is read at tap time, not when the span is built, so the value the ThemeApplier
        // holds then is the one opened.
        ThemeApplier theme = (ThemeApplier) activity.getServiceRegistry().getService(29);
        WebLinks.open(activity, activity.getString(R.string.privacy_policy_menu), theme.privacyPolicyUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's link color is not applied. The words keep the
        // text color and only gain an underline.
        ds.setUnderlineText(true);
    }
}
