/*
 * Builds a score screen once services are ready. It picks a schedule from the auth service, passes
 * that schedule's org id to a score pager fragment, and fills the header with a title and a
 * schedule swiper, adding divider and tab buttons when tabs are shown. Listener callbacks are
 * posted through runOnUi: progress values step the swiper or pager forward, state values step them
 * back, and results reapply the cached report and rewrite the header text. These callbacks read
 * the fragment fields set in onServicesReady and check each for null first.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import com.talvolia.datamodel.BWSchedule;

import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.ScoreLoadCallback;
import app.common.AppMode;
import app.common.ConfigReader;
import app.common.StatusListener2;
import app.service.ActivityTracker;
import app.service.ScoreReportService;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.ScheduleSwipeFragment;
import app.ui.ScoreFragment;
import app.ui.TabButtonsFragment;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Objects;

public class ScoreActivity extends BaseTTActivity implements StatusListener2
{
    public static final int DEFAULT_INDEX;
    public HeaderFragment titleFragment;// header
    public ScheduleSwipeFragment scheduleFragment;//swiper
    public ScoreFragment pagerFragment;// score pager
    public boolean showTabs;
    /**
     * Starts at 0; onServicesReady sets it from the chosen schedule, and onResult later overwrites
     * it with the id it receives.
     */
    public int orgId = 0;

    static
    {
        DEFAULT_INDEX = 0;
    }

    @Override
    public void onServicesReady(ServiceFactory services)
    {
        Intent intent = getIntent();
        // A missing extra counts as true. When false, the header gets a back button, no footer is
        // added, and going back uses a slide animation.
        showTabs = intent.getBooleanExtra("SHOW_TABS", true);
        if (showTabs)
        {
            screenState = AppMode.SCORE;
        }

        // pick the selected schedule, if any
        ArrayList<BWSchedule> schedules = getAuthService().getSchedules();
        BWSchedule schedule = null;
        // If either check fails, schedule stays null, orgId keeps its current value, and the
        // header falls back to the title string.
        if (!schedules.isEmpty() && getUserService().shouldShowSchedules())
        {
            int selected = ScheduleSwipeFragment.currentIndex;
            // Out-of-range indexes fall back to the first entry: with 3 schedules, a currentIndex
            // of -1 or 5 gives 0, while 2 stays 2.
            int pos = selected < 0 || selected >= schedules.size() ? DEFAULT_INDEX : selected;
            schedule = schedules.get(pos); // get org name for schedule
            orgId = schedule.getOrgId();
        }

        // middle layout score pager
        middleLayout.removeAllViews();
        ScoreFragment fragment = new ScoreFragment();
        Bundle args = new Bundle();
        // The selected schedule's org, as picked above.
        args.putInt("keyOrgId", orgId);
        args.putInt("listenerId", 2);
        fragment.setArguments(args);
        pagerFragment = fragment;
        addToMiddle(pagerFragment);

        //header and switcher
        topLayout.removeAllViews();
        String title = getResources().getString(R.string.app_name);
        String appName = getResources().getString(R.string.score);
        // With the config flag absent or false, the title is the score string. When it is true,
        // the app name is used.
        title = !ConfigReader.getBoolean(getApplicationContext(), "app.title.for.tab", false) ? appName : title;
        // A chosen schedule's organisation name takes precedence over either title string.
        titleFragment = HeaderFragment.newInstanceWithBack(schedule != null ? schedule.getBwOrganisation().getName() : title, !showTabs);
        showInHeader(titleFragment);
        scheduleFragment = ScheduleSwipeFragment.newInstance(schedules, 1);
        showInHeader(scheduleFragment);

        bottomLayout.removeAllViews();
        if (showTabs)
        {
            // add divider and footer
            commitFragment(bottomLayout.getId(), new DividerFragment(), null);
            commitFragment(bottomLayout.getId(), new TabButtonsFragment(), null);
        }

        // warnings shown unless authenticated and logged in
        if (!getUserService().isAuthenticated(getApplicationContext()) || !getAuthService().isLoggedIn())
        {
            reloginIfStale();
            warnPowerSaving();
            warnGpsDisabled();
            showPushWarning();
        }
    }

    @Override
    public void finishWithResult()
    {
        // Going through onBackPressed gives this path the same transition choice as a back press.
        onBackPressed();
    }

    @Override
    public void onProgress(final int progress)
    {
        runOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                // move to next view
                if (progress == 1)
                {
                        if (scheduleFragment != null)
                        {
                            scheduleFragment.showNext();
                        }
                } else if (progress == 2)
                {
                        if (pagerFragment != null)
                        {
                            // Example: with lastScoreIndex 2 and lastTeamIndex 4, next is 3 and
                            // the pager moves. With lastScoreIndex 4, next is 5, which is past the
                            // last team, so nothing happens.
                            int next = pagerFragment.lastScoreIndex + 1;
                            if (next >= 0 && next <= pagerFragment.lastTeamIndex && pagerFragment.teamViewPager != null)
                                pagerFragment.teamViewPager.setCurrentItem(next);
                        }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Throws NullPointerException if the registry returns null, and super is then never
        // reached.
        Objects.requireNonNull((ActivityTracker) getServiceRegistry().getService(30));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // The transition is set after super.onBackPressed, so it applies to the screen being left.
        if(showTabs)
            overridePendingTransition(0, 0); //no animation
        else
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);//animation back
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResumeFragments()
    {
        super.onResumeFragments();


            // Each time fragments resume, a stale-check refresh is requested with a callback bound
            // to this activity.
            getAuthService().refreshIfStale(new ScoreLoadCallback(this), false);

    }

    @Override
    public void onResult(int type, final String message, final int id)
    {
        // Set before posting, so the runnable below passes the updated id to applyReport.
        orgId = id;
        runOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                // The report is only applied to a resumed pager. Otherwise this result is dropped
                // for the pager, though the title still updates.
                if (pagerFragment != null && pagerFragment.isResumed())
                {
                    ScoreReportService reportService = ((ScoreReportService) getServiceRegistry().getService(27));
                    pagerFragment.applyReport(reportService.getCachedReport(), orgId);
                }

                // set title
                if (titleFragment != null)
                {
                    String title = getResources().getString(R.string.app_name);
                    String appName = getResources().getString(R.string.score);
                    title = !ConfigReader.getBoolean(getApplicationContext(), "app.title.for.tab", false) ? appName : title;
                    // message must be non-null. An empty message falls back to the same title rule
                    // used in onServicesReady.
                    titleFragment.setHeaderText(!message.isEmpty() ? message : title);
                }
            }
        });
    }

    @Override
    public void onStateChanged(final int state)
    {
        runOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                // move to previous view
                if (state == 1)
                {
                        if (scheduleFragment != null)
                        {
                            scheduleFragment.showPrevious();
                        }
                } else if (state == 2)
                {
                        if (pagerFragment != null)
                        {
                            // Example: with lastScoreIndex 0, prev is -1 and nothing happens. With
                            // lastScoreIndex 3 and lastTeamIndex 4, the pager moves to 2.
                            int prev = pagerFragment.lastScoreIndex - 1;
                            if (prev >= 0 && prev <= pagerFragment.lastTeamIndex && pagerFragment.teamViewPager != null)
                                pagerFragment.teamViewPager.setCurrentItem(prev);
                        }
                }
            }
        });
    }

    @Override
    public void refreshContent()
    {
        // not used here
    }
}
