/*
 * Shows the driver challenge screen. setupView binds the title, status, encouragement and message
 * views and sets their fonts, and onResume fills them from the fragment arguments each time the
 * fragment resumes. The remaining distance decides between the in-progress and completed texts.
 * The team flag and the identity service decide whether the message line carries a clickable link
 * to the fleets screen. onResume writes to the views that setupView stores, so they must be bound
 * first.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.ServiceFactory;
import app.service.Units;

import gov.ca.dmv.testbuddy.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverChallengeFragment extends BaseFragment {

    public TextView statusView;
    public TextView encouragementView;
    public TextView messageView;
    public TextView titleView;

    @Override
    public void setupView(ServiceFactory serviceFactory, View rootView) {

        Typeface light = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface bold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        titleView = rootView.findViewById(R.id.text_view_title);
        titleView.setTypeface(light);
        String title = getResources().getString(R.string.driver_challenge);
        titleView.setText(title);

        statusView = rootView.findViewById(R.id.text_view_challenge_status);
        statusView.setTypeface(bold);

        encouragementView = rootView.findViewById(R.id.text_view_no_score_drive_your_best);
        encouragementView.setTypeface(light);

        messageView = rootView.findViewById(R.id.text_view_msg);
        messageView.setTypeface(light);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The distance formatter is asked for zero fraction digits.
        int digits = 0;

        Boolean hasTeam = getArguments().getBoolean("keyHasTeam", false);
        // A missing key reads as 0.0, which takes the completed branch below.
        Double remainingDistance = getArguments().getDouble("keyRemainingChallengeDistance", 0.0d);

        // Any positive remainder shows the formatted distance followed by the remaining-distance
        // text; zero or a negative value counts as completed.
        if (remainingDistance > 0) {
            String distance = Units.formatDistanceWithDigits(getActivity(), remainingDistance, digits);
            String status = new StringBuilder().append(distance).append(" ")
                    .append(getResources().getString(R.string.driver_challenge_distance_remaining)).toString();
            statusView.setText(status);
            String encourage = getResources().getString(R.string.driver_challenge_encouragement_incomplete);
            encouragementView.setText(encourage);
        } else {
            statusView.setText(getResources().getString(R.string.driver_challenge_completed));
            String encourage = getResources().getString(R.string.driver_challenge_encouragement_complete);
            encouragementView.setText(encourage);
        }

        // The link line is shown only when the arguments report no team and the identity service
        // allows the join-fleet prompt. Otherwise the message is cleared, so no text from an
        // earlier resume stays.
        if (!hasTeam && getIdentityService().shouldShowJoinFleet()) {

            String encourage = getResources().getString(R.string.team_join_a_team);
            final SpannableStringBuilder sb = new SpannableStringBuilder(encourage);
            String join = getResources().getString(R.string.team_join_a_team);
            // The pattern is built from the same resource string as the text and matched
            // case-insensitively, and each match gets the FleetsLinkSpan.
            final Pattern pattern = Pattern.compile(join, Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(encourage);

            FleetsLinkSpan link = new FleetsLinkSpan(this);
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();
                sb.setSpan(link, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            messageView.setText(sb);
            // LinkMovementMethod is what lets taps on the span reach its onClick.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            messageView.setText("");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_score_team_placeholder;
    }
}
