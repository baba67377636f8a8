/*
 * Shows the scores of a single week. It reads the week key that WeeklyScoreActivity puts in the
 * intent and finds that week in the cached report of service 27. It then shows a header titled
 * with the week, a divider, and one WeekScoreDetailFragment per score. When there is no cached
 * report or no matching week, the screen has the generic title and no score rows.
 */
package com.talvolia.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvolia.datamodel.BWScorePersonal;
import com.talvolia.datamodel.BWScoreReport;

import app.service.ScoreReportService;
import app.service.ServiceFactory;

import app.ui.callbacks.BaseTTActivity;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.WeekScoreDetailFragment;

import gov.ca.dmv.testbuddy.R;

/******************************************************************************
* Displays the score detail for the week passed in the intent
 */

public class WeekScoreDetailActivity extends BaseTTActivity {

    @Override
    public void onServicesReady(ServiceFactory services) {
        // The intent must carry extras, because the week key is read from them.
        Bundle bundle = getIntent().getExtras();

        String scoreRawWeek = bundle.getString("KeyScoreRawWeek");

        ScoreReportService reportService =
                (ScoreReportService)
                        getServiceRegistry().getService(27);

        BWScoreReport report = reportService.getCachedReport();

        BWScorePersonal scorePersonal = null;

        if (report != null) {
            // A linear search where the first entry with an equal week wins; a null key never
            // matches because equals is called on the entry's week.
            for (BWScorePersonal bwsp : report.getBwScorePersonalHistory()) {
                if (bwsp.getScoreRawWeek().equals(scoreRawWeek)) {
                    scorePersonal = bwsp;
                    break;
                }
            }
        }

        topLayout.removeAllViews();
        // Falls back to the generic week detail title when no entry matched.
        String title = (scorePersonal != null)
                ? scorePersonal.getScoreRawWeek()
                : getResources().getString(R.string.week_detail);

        HeaderFragment header = HeaderFragment.newInstanceWithBack(title, true);
        showInHeader(header);

        DividerFragment divider = new DividerFragment();
        // The divider goes into the header area after the title.
        showInHeader(divider);

        scrollLayout.removeAllViews();

        if (scorePersonal != null) {
            // Adds one fragment per score index from 0 to getScoreCount() - 1, appended in index
            // order.
            for (int ii = 0; ii < scorePersonal.getScoreCount(); ii++) {
                Context ctx = getApplicationContext();
                String scoreName = scorePersonal.getScoreName(ctx, ii);
                String scoreText = scorePersonal.getScoreText(getApplicationContext(), ii);
                int scoreColor = scorePersonal.getScoreColor(ctx, ii);
                String scoreComment = scorePersonal.getScoreComment(ctx, ii);

                Fragment fragment = new WeekScoreDetailFragment();
                Bundle args = new Bundle();
                // These keys are the ones WeekScoreDetailFragment reads its name, score, comment
                // and colour from.
                args.putString("KEY_SCORE_NAME", scoreName);
                args.putString("KEY_MY_SCORE", scoreText);
                args.putString("KEY_MY_COMMENT", scoreComment);
                args.putInt("KEY_MY_COLOR", scoreColor);
                fragment.setArguments(args);

                commitFragment(scrollLayout.getId(), fragment, null);
            }
        }

        // Cleared so no bottom content is left over from a previous pass.
        bottomLayout.removeAllViews();
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void finishWithResult() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

}
