/*
 * Clickable text span for DriverChallengeFragment. A click opens FleetsActivity with a slide
 * transition, and the span draws as underlined blue text.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talvolia.activities.FleetsActivity;

import androidx.core.content.ContextCompat;

import gov.ca.dmv.testbuddy.R;

public class FleetsLinkSpan extends ClickableSpan {

    public final DriverChallengeFragment fragment;

    public FleetsLinkSpan(DriverChallengeFragment driverChallengeFragment) {
        super();
        fragment = driverChallengeFragment;
    }

    @Override
    public void onClick(View widget) {

        Activity act = fragment.getActivity();
        // A detached fragment has no activity, so the click is ignored.
        if (act == null) return;

        Intent intent = new Intent(act, FleetsActivity.class);
        fragment.startActivity(intent);
        // The transition has to follow startActivity to apply to that launch.
        act.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

    }

    @Override
    public void updateDrawState(TextPaint ds) {

        Context context = fragment.getContext();
        // Without a context the paint is left unchanged, so neither the colour nor the underline
        // is applied.
        if (context == null) return;
        int color = ContextCompat.getColor(context, R.color.blue);
        ds.setColor(color);
        ds.setUnderlineText(true);
    }
}
