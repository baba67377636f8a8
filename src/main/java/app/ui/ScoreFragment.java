/*
 * Shows a score report: a semicircular scale with a rotated marker, a main score with two
 * sub-scores and their progress bars, a panic alert button and a link to weekly scores. setupView
 * binds the views and shows a cached report at once, or else leaves only the refresh spinner
 * visible. refreshScore asks the score report service for a report on pull-to-refresh and one
 * second after each resume. showScore fills the texts, then on the next layout pass places the
 * marker at scoreAngle and posts ProgressAnimationRunnable with the new targets. The panic alert
 * runs through a yes/no dialog, FleetManager.SendAlert and a result dialog, each step held by a
 * nested class.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.common.Dialogs;
import app.common.TrigTable;
import app.common.TypefaceCache;
import androidx.core.content.ContextCompat;
import app.service.FleetService;
import app.service.ScoreReportService;
import app.service.SendAlertListener;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.service.TripService;

import com.talvolia.activities.WeeklyScoreActivity;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWScoreGroup;
import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreFragment extends BaseFragment {
    public static final int DEFAULT_INT = 0;
    public ImageView scaleImageView;
    public LinearLayout scoreLayout;
    public LinearLayout noScoreLayout;
    public ImageView markerImageView;
    public TextView scoreMainText;
    public TextView sub1TitleText;
    public TextView sub2TitleText;
    public TextView sub1Text;
    public TextView sub2Text;
    public TextView mainDiffText;
    public ViewPager teamViewPager;
    public ProgressBar sub1ProgressBar;
    public ProgressBar sub2ProgressBar;
    public TextView alertText;
    public ImageButton alertButton;
    public TextView coachText;
    public ImageButton coachButton;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Organization id from the keyOrgId argument, 0 when absent; applyReport overwrites it.
     */
    public int orgId;
    /**
     * Taken from the listenerId argument, which getInt reads as 0 when the key is missing.
     */
    public int listenerId;

    public int lastScoreIndex = 0;
    public int lastTeamIndex = 0;

    /**
     * Marker position in the 0 to 100 units placeMarker takes, used as the starting point on each
     * showScore layout pass; it begins at 0, a rotation of 270 degrees.
     */
    public float scoreAngle = 0f;
    /**
     * Progress bar values applied on each showScore layout pass before the delayed animation is
     * posted; both begin at 0.
     */
    public float sub1ProgressValue = 0f;
    public float sub2ProgressValue = 0f;

    /**
     * Marker geometry in pixels, computed on the first placeMarker call that yields a nonzero
     * value and reused after that, so a later resize of the scale does not change it.
     */
    public int markerSize = 0;
    public int scaleCenterX = 0;
    public int scaleCenterY = 0;
    public int scaleRadius = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_score;
    }

    @Override
    public void setupView(final ServiceFactory serviceLocator, View view) {
        // Arguments must be set; getArguments() returns null otherwise and these reads throw.
        orgId = getArguments().getInt("keyOrgId", 0);
        listenerId = getArguments().getInt("listenerId");

        Typeface latoFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        scoreLayout = (LinearLayout) view.findViewById(R.id.linear_layout_score);
        scaleImageView = (ImageView) view.findViewById(R.id.image_view_score_scale);
        markerImageView = (ImageView) view.findViewById(R.id.image_view_score_marker);
        // Kept hidden until placeMarker's layout listener has rotated it, so it never shows at its
        // unpositioned default spot.
        markerImageView.setVisibility(View.INVISIBLE);

        scoreMainText = (TextView) view.findViewById(R.id.text_view_score_main);
        scoreMainText.setTypeface(latoFont);
        sub1TitleText = (TextView) view.findViewById(R.id.text_view_score_sub1_title);
        sub1TitleText.setTypeface(latoFont);
        sub2TitleText = (TextView) view.findViewById(R.id.text_view_score_sub2_title);
        sub2TitleText.setTypeface(latoFont);
        sub1Text = (TextView) view.findViewById(R.id.text_view_score_sub1_text);
        sub1Text.setTypeface(latoFont);
        sub2Text = (TextView) view.findViewById(R.id.text_view_score_sub2_text);
        sub2Text.setTypeface(latoFont);
        mainDiffText = (TextView) view.findViewById(R.id.text_view_score_main_diff);
        mainDiffText.setTypeface(latoFont);
        sub1ProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_sub1);
        sub2ProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_sub2);
        final ScrollView scrollViewScore = (ScrollView) view.findViewById(R.id.scroll_view);

        teamViewPager = (ViewPager) view.findViewById(R.id.view_pager_team);
        teamViewPager.setVisibility(View.INVISIBLE);

        noScoreLayout = (LinearLayout) view.findViewById(R.id.linear_layout_no_score);
        final ThemeApplier buttonStyler = getButtonStyler();

        ((ImageView)view.findViewById(R.id.image_view_no_score)).setImageDrawable(buttonStyler.logo);

        TextView noScoreTextView = (TextView) view.findViewById(R.id.text_view_no_score);
        noScoreTextView.setTypeface(latoFont);
        noScoreTextView.setText(getResources().getString(R.string.keep_driving_safe));
        TextView keepDrivingTextView = (TextView) view.findViewById(R.id.text_view_no_score_drive_your_best);
        keepDrivingTextView.setTypeface(latoFont);
        keepDrivingTextView.setText(getResources().getString(R.string.driver_challenge_encouragement_incomplete));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent1);

        // Pull-to-refresh requests a report through the same path onResume uses.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ScoreFragment.refreshScore(ScoreFragment.this);
            }
        });

        // While a finger is down on the pager, pull-to-refresh is disabled and the scroll view is
        // told not to intercept, so horizontal paging gestures reach the pager; lifting the finger
        // restores both. The event is still handed to the pager, and returning false does not mark
        // it consumed.
        teamViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        swipeRefreshLayout.setEnabled(false);
                        scrollViewScore.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        swipeRefreshLayout.setEnabled(true);
                        scrollViewScore.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return false;
            }
        });

        alertText = (TextView) view.findViewById(R.id.text_view_alert);
        alertButton = (ImageButton) view.findViewById(R.id.image_button_alert);
        // Called only after both panic views are bound, since it sets their visibility.
        updatePanicVisibility();
        alertButton.setOnClickListener(new PanicButtonListener(this));

        coachText = (TextView) view.findViewById(R.id.text_view_coach);
        coachButton = (ImageButton) view.findViewById(R.id.image_button_coach);
        // Opens WeeklyScoreActivity with the right_slide_in and left_slide_out animations; the
        // fragment must be attached when clicked.
        coachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ScoreFragment.this.getActivity();
                Intent intent = new Intent(activity, WeeklyScoreActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        final ServiceFactory currentServices = getServiceLocator();
        // Service id 27 is cast to ScoreReportService; a missing locator or service leaves the
        // cached report null.
        final ScoreReportService scoreReportService = currentServices != null
                ? (ScoreReportService) currentServices.getService(27)
                : null;
        final BWScoreReport scoreReport = scoreReportService != null
                ? scoreReportService.getCachedReport()
                : null;

        // With no cached report, or one that hides a zero main score, both score layouts stay
        // invisible and only the refresh spinner shows.
        if (scoreReport == null ||
                (scoreReport.getHideScoreWhenZero() && scoreReport.getScoreMainRate() == 0)) {
            scoreLayout.setVisibility(View.INVISIBLE);
            noScoreLayout.setVisibility(View.INVISIBLE);

            swipeRefreshLayout.setRefreshing(true);
        } else {
            showScore(scoreReport);
        }
    }

    /**
     * Returns without doing anything when the service locator or score report service is missing;
     * otherwise it starts fetchReport and leaves the result to a ScoreUpdateListener holding the
     * fragment and service.
     */
    public static void refreshScore(ScoreFragment scoreFragment) {
        ServiceFactory services = scoreFragment.getServiceLocator();
        ScoreReportService scoreReportService = services != null
                ? (ScoreReportService) services.getService(27)
                : null;
        if (scoreReportService == null) {
            return;
        }

        ScoreUpdateListener u = new ScoreUpdateListener(scoreFragment, scoreReportService);
        Context ctx = scoreFragment.getContext();
        scoreReportService.fetchReport(ctx, u);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waits one second on the main looper, then goes through runOnUi before refreshing, so a
        // report is requested on every resume.
        Handler distanceDelayHandler = new Handler(Looper.getMainLooper());
        distanceDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        refreshScore(ScoreFragment.this);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Positions the marker on the scale for a score from 0 to 100, then rotates and reveals it
     * once layout has applied the new margins.
     */
    public final void placeMarker(final float angle) {
        // Map the score (0-100) onto the half circle of the scale, in degrees
        final float rotation = angle / 100.0F * 180.0F + 270.0F;

        // Before the scale image is laid out these are 0, which leaves the cached geometry at 0 so
        // a later call computes it again.
        final int viewWidth = scaleImageView.getWidth();
        final int viewHeight = scaleImageView.getHeight();

        //Calculate circular position from view size, angle, and offsets
        if (markerSize == 0) markerSize = (int) (viewHeight * .1913);
        // Example: a 600 by 400 scale gives markerSize 76, center (300, 338) and radius 237, each
        // truncated toward zero.
        if (scaleCenterX == 0) scaleCenterX = (int) (viewWidth * .5);
        if (scaleCenterY == 0) scaleCenterY = (int) (viewHeight * .847);
        if (scaleRadius == 0) scaleRadius = (int) (viewHeight * .5948);

        // Scores map to rotations from 270 (score 0) through 360 (score 50) to 450 (score 100);
        // rotation times degToIndex is masked with indexMask, and that one index feeds sinTable
        // for x and cosTable for y.
        int absoluteX = (int) (scaleRadius * TrigTable.sinTable[(int) (rotation * TrigTable.degToIndex) & TrigTable.indexMask]);
        int absoluteY = (int) (scaleRadius * TrigTable.cosTable[(int) (rotation * TrigTable.degToIndex) & TrigTable.indexMask]);

        // The cast requires the marker's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markerImageView.getLayoutParams();
        layoutParams.height = (int) (markerSize);
        layoutParams.width = (int) (markerSize);
        // Half the marker size, e.g. 76 >> 1 = 38, is subtracted from both margins so the marker's
        // center lands on the point; absoluteY is subtracted because screen y grows downward.
        int deltaX = layoutParams.width >> 1;
        int deltaY = layoutParams.height >> 1;

        //Place marker onto view based off rotation angle
        layoutParams.setMargins(scaleCenterX - deltaX + absoluteX, scaleCenterY - deltaY - absoluteY, 0, 0);
        markerImageView.setLayoutParams(layoutParams);

        // One-shot listener: rotation and visibility wait for the layout pass that applies the new
        // margins, then it removes itself.
        markerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                markerImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //Rotate the marker
                markerImageView.setRotation(rotation);
                markerImageView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Panic views show only when the profile has at least one organization and a client config
     * exists with showPanicButton set; in every other case both are GONE, and bringToFront keeps
     * the label drawn above its siblings.
     */
    public void updatePanicVisibility() {
        BWClientConfig config = getIdentityService().getClientConfig();
        final boolean canPanic = config != null && config.showPanicButton();
        if (getProfileService().getOrganizations().isEmpty()) {
            alertText.setVisibility(View.GONE);
            alertButton.setVisibility(View.GONE);
        } else {
            if (canPanic) {
                alertText.setVisibility(View.VISIBLE);
                alertButton.setVisibility(View.VISIBLE);
                alertText.bringToFront();
            } else {
                alertText.setVisibility(View.GONE);
                alertButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the organization id and rechecks panic visibility. When both the report and the trip
     * service exist, it requests a distance refresh whose ScoreReportCallback carries the
     * fragment, report and id.
     */
    public void applyReport(BWScoreReport report, int orgId) {
        this.orgId = orgId;

        updatePanicVisibility();

        TripService tripService = getTripService();
        if (report != null && tripService != null) {
            tripService.refreshDistance(new ScoreReportCallback(this, report, orgId));
        }
    }

    /**
     * Fills the score views from a report, which must not be null; the marker and progress bars
     * are handled only on the score layout's next layout pass.
     */
    public final void showScore(BWScoreReport scoreReport) {
        BWClientConfig config = getIdentityService().getClientConfig();
        // A missing client config counts as allowing the coach link, which still needs a non-empty
        // personal history.
        boolean showCoach = (config == null) || config.showCoach();

        if (showCoach && !scoreReport.getBwScorePersonalHistory().isEmpty()) {
            coachText.setVisibility(View.VISIBLE);
            coachButton.setVisibility(View.VISIBLE);
        } else {
            coachText.setVisibility(View.GONE);
            coachButton.setVisibility(View.GONE);
        }

        final float mainRate = (scoreReport.getScoreMainRate());
        final float sub1Rate = (scoreReport.getScoreSub1Rate());
        final float sub2Rate = (scoreReport.getScoreSub2Rate());

        // showScore passes the fragment's own orgId, so applyReport leaves it unchanged here.
        applyReport(scoreReport, orgId);

        scoreLayout.setVisibility(View.VISIBLE);
        noScoreLayout.setVisibility(View.INVISIBLE);

        // Stops the spinner started by setupView or by a pull-to-refresh.
        swipeRefreshLayout.setRefreshing(false);

        sub1TitleText.setText(scoreReport.getScoreSub1Name(getContext()));
        sub2TitleText.setText(scoreReport.getScoreSub2Name(getContext()));

        scoreMainText.setText(scoreReport.getScoreMainText());

        String mainDiffString = scoreReport.getScoreMainProgressText();
        // Progress text gets parentheses only when non-empty: main "+3" shows "(+3)"; a sub text
        // "72" with progress "+3" shows "72 (+3)", and with empty progress just "72".
        mainDiffText.setText(mainDiffString.isEmpty() ? "" : "(" + mainDiffString + ")");

        String sub1DiffString = scoreReport.getScoreSub1ProgressText();
        sub1Text.setText(scoreReport.getScoreSub1Text() + (sub1DiffString.isEmpty() ? "" : " (" + sub1DiffString + ")"));

        String sub2DiffString = scoreReport.getScoreSub2ProgressText();
        sub2Text.setText(scoreReport.getScoreSub2Text() + (sub2DiffString.isEmpty() ? "" : " (" + sub2DiffString + ")"));

        // Runs once, on the score layout's next global layout pass, then removes itself.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scoreLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Context context = getContext();
                // Returns when the fragment is no longer attached, since the colors below need a
                // context.
                if (context == null) {
                    return;
                }

                // Rates are scaled by 100, e.g. a rate of 0.72 becomes 72.
                float targetAngle = mainRate * 100;
                final float sub1TargetAngle = sub1Rate * 100;
                final float sub2TargetAngle = sub2Rate * 100;

                //Place main score marker at the last shown position on the score scale
                placeMarker(scoreAngle);

                //Toggle text color to be readily readable over changing progress bar colors
                if (sub1TargetAngle > 25) {
                    // Above 25 the text turns white, at 25 or below black; a sub rate of 0.25
                    // gives 25 and black text.
                    sub1Text.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    sub1Text.setTextColor(ContextCompat.getColor(context, R.color.black));
                }

                if (sub2TargetAngle > 25) {
                    sub2Text.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    sub2Text.setTextColor(ContextCompat.getColor(context, R.color.black));
                }

                // Bars first show the values held in the fragment fields, not the new targets.
                sub1ProgressBar.setProgress((int) sub1ProgressValue);
                sub2ProgressBar.setProgress((int) sub2ProgressValue);

                final float accelerationAngleLocal = targetAngle;
                final float sub1TargetAngleLocal = sub1TargetAngle;
                final float sub2TargetAngleLocal = sub2TargetAngle;

                final Handler animationHandler = new Handler(Looper.getMainLooper());
                // After 150 ms, ProgressAnimationRunnable receives the fragment and the three
                // scaled targets.
                animationHandler.postDelayed(new ProgressAnimationRunnable(ScoreFragment.this, accelerationAngleLocal, sub1TargetAngleLocal, sub2TargetAngleLocal), 150L);
            }
        };

        scoreLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Carries the fragment, report and organization id, stored as index, into
     * TripService.refreshDistance; the shown class only stores them.
     */
    public static class ScoreReportCallback implements TripService.DistanceCallbackMarker {
        public final ScoreFragment fragment;
        public final BWScoreReport report;
        public final int index;

        public ScoreReportCallback(ScoreFragment scoreFragment, BWScoreReport report, int index) {
            this.fragment = scoreFragment;
            this.report = report;
            this.index = index;
        }
    }

    /**
     * Panic button handler: asks for confirmation with the alert title and message; yes goes to
     * PanicConfirmListener, which keeps the title for the success dialog, and no does nothing.
     */
    public static class PanicButtonListener implements View.OnClickListener {
        public final ScoreFragment fragment;

        public PanicButtonListener(ScoreFragment scoreFragment) {
            this.fragment = scoreFragment;
        }

        @Override
        public void onClick(View view) {
            String alertTitle = this.fragment.getResources().getString(R.string.alert_title);
            Dialogs.showYesNoDialog(this.fragment.getActivity(),
                    alertTitle,
                    this.fragment.getResources().getString(R.string.alert_msg),
                    new PanicConfirmListener(this, alertTitle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        }
    }

    /**
     * On confirmation, logs and then sends a PANIC alert through FleetManager.SendAlert, whose
     * SendAlertListener wraps the profile service and a PanicAlertCallback for the outcome.
     */
    public static class PanicConfirmListener implements DialogInterface.OnClickListener {
        public final PanicButtonListener buttonListener;
        public final String alertTitle;

        public PanicConfirmListener(final PanicButtonListener buttonListener, String alertTitle) {
            this.buttonListener = buttonListener;
            this.alertTitle = alertTitle;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            final FleetService orgService = this.buttonListener.fragment.getProfileService();
            final FleetService.OrganizationCallback callback = new PanicAlertCallback(this);
            Diag.i("OrganizationService", "Send Alert...");
            FleetManager.SendAlert("PANIC", "PANIC", new SendAlertListener(orgService, callback));
        }
    }

    /**
     * Passes each alert outcome to the fragment's runOnUi before any dialog is shown; the error
     * text it receives is not displayed.
     */
    public static class PanicAlertCallback implements FleetService.OrganizationCallback {
        public final PanicConfirmListener confirmListener;

        public PanicAlertCallback(PanicConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        @Override
        public void onError(String s) {
            this.confirmListener.buttonListener.fragment.runOnUi(new AlertFailedRunnable(this));
        }

        @Override
        public void onSuccess() {
            this.confirmListener.buttonListener.fragment.runOnUi(new AlertSentRunnable(this));
        }
    }

    /**
     * Shows an OK dialog with the error title and the alert_sent_error text, reaching the fragment
     * through the callback, confirm listener and button listener chain.
     */
    public static class AlertFailedRunnable implements Runnable {
        public final PanicAlertCallback callback;

        public AlertFailedRunnable(PanicAlertCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // No action.
                }
            };

            Dialogs.showOkDialog(callback.confirmListener.buttonListener.fragment.getActivity(),
                    callback.confirmListener.buttonListener.fragment.getResources().getString(R.string.error),
                    callback.confirmListener.buttonListener.fragment.getResources().getString(R.string.alert_sent_error), clickHandler);
        }
    }

    /**
     * Shows an OK dialog titled with the same alert title as the confirmation, with the alert_sent
     * text.
     */
    public static class AlertSentRunnable implements Runnable {
        public final PanicAlertCallback callback;

        public AlertSentRunnable(PanicAlertCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            DialogInterface.OnClickListener dismissHandler = new AlertSentDismissListener(this);
            Dialogs.showOkDialog(callback.confirmListener.buttonListener.fragment.getActivity(),
                    callback.confirmListener.alertTitle,
                    callback.confirmListener.buttonListener.fragment.getResources().getString(R.string.alert_sent),
                    dismissHandler);
        }
    }

    public static class AlertSentDismissListener implements DialogInterface.OnClickListener {
        public AlertSentDismissListener(AlertSentRunnable alertSentRunnable) {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // No action.
        }
    }

    /**
     * Inner rather than static, so getItem can read the enclosing fragment's context for localized
     * titles; behavior 1 passed to the superclass keeps only the current page resumed.
     */
    public class ScorePagerAdapter extends FragmentStatePagerAdapter {
        public List<BWScoreGroup> scoreGroups;
        public int listenerId;

        public ScorePagerAdapter(ArrayList<BWScoreGroup> scoreGroups, int listenerId, FragmentManager fm) {
            super(fm, 1);

            this.scoreGroups = scoreGroups;
            this.listenerId = listenerId;
        }

        @Override
        public Fragment getItem(int position) {
            Context context = ScoreFragment.this.getContext();
            BWScoreGroup scoreGroup = this.scoreGroups.get(position);
            int listenerId = this.listenerId;
            // The first page hides its left arrow and the last its right; a single group hides
            // both.
            boolean hasLeftArrow = position != 0;
            boolean hasRightArrow = position != scoreGroups.size() - 1;

            Fragment fragment = new TeamScoreFragment();

            // Capacity 11 matches the eleven entries put below.
            Bundle bundle = new Bundle(11);
            bundle.putString("fragmentTitleKey", scoreGroup.getGroupTitle(context));
            bundle.putString("scoreMainTitleKey", scoreGroup.getScoreMainName(context));
            bundle.putString("scoreMainTextKey", scoreGroup.getScoreMainText());
            bundle.putString("scoreSub1TitleKey", scoreGroup.getScoreSub1Name(context));
            bundle.putString("scoreSub1TextKey", scoreGroup.getScoreSub1Text());
            bundle.putString("scoreSub2TitleKey", scoreGroup.getScoreSub2Name(context));
            bundle.putString("scoreSub2TextKey", scoreGroup.getScoreSub2Text());
            bundle.putString("rankTextKey", scoreGroup.getRankText(context));
            bundle.putInt("listenerId", listenerId);
            bundle.putBoolean("hasLeftArrow", hasLeftArrow);
            bundle.putBoolean("hasRightArrow", hasRightArrow);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return this.scoreGroups.size();
        }
    }

    /**
     * Always a single DriverChallengeFragment page, built from the team flag and remaining
     * challenge distance given at construction.
     */
    public class TeamPagerAdapter extends FragmentStatePagerAdapter {
        public boolean hasTeam;
        public double remainingDistance;

        public TeamPagerAdapter(FragmentManager fm, boolean hasTeam, double remainingDistance) {
            super(fm, 1);
            this.hasTeam = hasTeam;
            this.remainingDistance = remainingDistance;
        }

        @Override
        public Fragment getItem(int position) {
            boolean hasTeam = this.hasTeam;
            double remainingDistance = this.remainingDistance;

            Fragment fragment = new DriverChallengeFragment();

            Bundle args = new Bundle();
            args.putBoolean("keyHasTeam", hasTeam);
            args.putDouble("keyRemainingChallengeDistance", remainingDistance);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
