/*
 * Lists the cached score report's weeks, one row each. onServicesReady builds a header, then a
 * WeekHeaderFragment whose column titles are the main, sub1 and sub2 score names of the first
 * history entry. After a divider it adds one ScoreRowFragment per week with texts and colours.
 * Each row carries its index in the history. onWeekSelected looks that index up again in the
 * cached report and opens WeekScoreDetailActivity for that week's raw week string, so the index is
 * right only while the history keeps its order.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvolia.datamodel.BWScorePersonal;
import com.talvolia.datamodel.BWScoreReport;

import app.common.AccountPickListener;

import app.service.ScoreReportService;
import app.service.ServiceFactory;

import app.ui.callbacks.BaseTTActivity;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.ScoreRowFragment;
import app.ui.WeekHeaderFragment;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

/*******************************************************************************
 * Displays the weekly score breakdown, one row per week of the score report history.
 ******************************************************************************/

public class WeeklyScoreActivity extends BaseTTActivity implements AccountPickListener {

    @Override
    public void onServicesReady(ServiceFactory services) {

        ScoreReportService reportService =
                (ScoreReportService)
                        getServiceRegistry().getService(27);

        // With no cached report, the screen shows only the title header and the divider.
        BWScoreReport report = reportService.getCachedReport();

        topLayout.removeAllViews();
        String title = getResources().getString(R.string.weekly_score);

        HeaderFragment header = HeaderFragment.newInstanceWithBack(title, true);
        showInHeader(header);

        if (report != null) {

            Context ctx = getApplicationContext();

            Fragment weekHeader = new WeekHeaderFragment();

            ArrayList<BWScorePersonal> bwScorePersonalHistory = report.getBwScorePersonalHistory();

            Bundle args = new Bundle();


            // Column titles come from the first week only; an empty history leaves the week header
            // with an empty argument bundle.
            if (bwScorePersonalHistory.size() > 0) {
                BWScorePersonal scorePersonal = bwScorePersonalHistory.get(0);
                args.putString("KEY_SCORE_MAIN_TITLE",
                        scorePersonal.getScoreName(ctx, scorePersonal.getScoreMainIndex()));
                args.putString("KEY_SCORE_SUB1_TITLE",
                        scorePersonal.getScoreName(ctx, scorePersonal.getScoreSub1Index()));
                args.putString("KEY_SCORE_SUB2_TITLE",
                        scorePersonal.getScoreName(ctx, scorePersonal.getScoreSub2Index()));

            }
            weekHeader.setArguments(args);

            showInHeader(weekHeader);
        }

        DividerFragment divider = new DividerFragment();
        showInHeader(divider);

        scrollLayout.removeAllViews();

        if (report != null) {
            // Row ids count from 0 in history order, so the third week's row gets 2.
            int clickId = 0;
            for (BWScorePersonal bwsp : report.getBwScorePersonalHistory()) {

                Context ctx = getApplicationContext();
                String scoreWeek = bwsp.getScoreRawWeek();
                String scoreMain = bwsp.getScoreText(ctx, bwsp.getScoreMainIndex());
                int scoreMainColor = bwsp.getScoreColor(ctx, bwsp.getScoreMainIndex());
                String scoreSub1 = bwsp.getScoreText(ctx, bwsp.getScoreSub1Index());
                int scoreSub1Color = bwsp.getScoreColor(ctx, bwsp.getScoreSub1Index());
                String scoreSub2 = bwsp.getScoreText(ctx, bwsp.getScoreSub2Index());
                int scoreSub2Color = bwsp.getScoreColor(ctx, bwsp.getScoreSub2Index());


                // the click id is the week's index in the report history, read back by onWeekSelected(...)
                Fragment fragment = new ScoreRowFragment();
                Bundle iargs = new Bundle();

                iargs.putInt("KEY_CLICK_ID", clickId);
                iargs.putString("KEY_WEEK", scoreWeek);
                iargs.putString("KEY_MAIN", scoreMain);
                iargs.putInt("KEY_MAIN_COLOR", scoreMainColor);
                iargs.putString("KEY_SUB1", scoreSub1);
                iargs.putInt("KEY_SUB1_COLOR", scoreSub1Color);
                iargs.putString("KEY_SUB2", scoreSub2);
                iargs.putInt("KEY_SUB2_COLOR", scoreSub2Color);
                iargs.putInt("KEY_ACK_RES_ID", 0);
                fragment.setArguments(iargs);

                // Incremented after the row's arguments are built, so each row keeps its own
                // index.
                clickId += 1;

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

    @Override
    public void onWeekSelected(final int id) {
        // The lookup and navigation are wrapped in a runnable and run through runOnUi.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                ServiceFactory services = getServiceRegistry();

                ScoreReportService reportService
                        = ((ScoreReportService)services
                                .getService(27));

                // The report is read again at click time; if it is gone, the click does nothing.
                BWScoreReport cachedReport = reportService.getCachedReport();

                if (cachedReport != null) {
                    ArrayList<BWScorePersonal> bwScorePersonalHistory =
                            cachedReport.getBwScorePersonalHistory();

                    // An id outside the current history makes ArrayList.get throw
                    // IndexOutOfBoundsException.
                    final BWScorePersonal scorePersonal = bwScorePersonalHistory.get(id);

                    Intent intent = new Intent(WeeklyScoreActivity.this, WeekScoreDetailActivity.class);
                    // The extra key matches the one WeekScoreDetailActivity reads to find the
                    // week.
                    intent.putExtra("KeyScoreRawWeek", scorePersonal.getScoreRawWeek());

                    startActivity(intent);
                    // Slides in from the right, the reverse of the transition used when the detail
                    // screen is closed.
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }
        };

        runOnUi(runnable);

    }

}
