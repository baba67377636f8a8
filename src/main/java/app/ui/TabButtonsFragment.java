/*
 * Builds the bottom tab bar. setupView styles each tab button with one shared color list, and
 * shows a tab with a click listener only when the account or the app config allows it. It also
 * hides the badges and subscribes to job broadcasts and to the unread message count. onResume
 * reselects the tabs when the activity's screen state has changed, and selectTab marks one tab
 * selected and refreshes the jobs badge. The jobs badge shows JobService2.lastUpdateTime and the
 * messages badge the view model's unread total, both capped at "99+".
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.common.AppConfig;
import app.common.AppMode;
import app.common.DrawableTintUtils;
import app.common.TypefaceCache;
import app.service.AccountManager;
import app.service.JobService2;
import app.service.ServiceFactory;
import app.ui.callbacks.BaseTTActivity;
import conversation.viewmodel.UnreadCountViewModel;

import gov.ca.dmv.testbuddy.R;

/**
 * Tab bar fragment. It builds every tab button, shows the ones this account may use, and keeps the
 * selection and the badges up to date.
 */
public class TabButtonsFragment extends BaseFragment {

    public static final int NO_VALUE = 0;

    /**
     * The tab rows are assigned in setupView and read by selectTab, so selectTab must not run
     * before setupView.
     */
    public RelativeLayout messagesLayout;
    public RelativeLayout feedLayout;
    public RelativeLayout jobsLayout;
    public RelativeLayout tripsLayout;
    public RelativeLayout scoreLayout;
    public RelativeLayout statusLayout;
    public RelativeLayout collectorLayout;
    public RelativeLayout settingsLayout;

    /**
     * The badge views stay null until setupView; both badge updaters check for null before
     * writing.
     */
    public TextView messagesBadge;
    public TextView jobsBadge;

    /**
     * Starts as UNDEFINED, so the first onResume selects a tab whenever the activity reports any
     * other state.
     */
    public AppMode currentTab = AppMode.UNDEFINED;

    /**
     * setupView looks up every tab view inside this layout, so every id it asks for must exist
     * here.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_buttons;
    }

    /**
     * Each tab goes through the same steps. Its row, title and icon are found; the title gets the
     * typeface and the color list and is then hidden; the icon is tinted with the same list.
     * Finally the row is either shown with a click listener or set to GONE. Every row is assigned
     * whether it is shown or not, so selectTab can always set its selected state.
     */
    @Override
    public void setupView(ServiceFactory serviceFactories, View view) {

        // get tab typeface
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // setup tab colors
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_selected},  // selected
                new int[] { }  // default
        };
        // The colors pair with the states by index. The empty state set matches every state, so it
        // must stay last, or the selected color would never apply.
        int[] colors = new int[] {
                getButtonStyler().tabSelectedColor,
                getButtonStyler().tabNormalColor
        };
        // One color list serves every title and icon. Setting a row selected passes the state down
        // to its child views, so the row's icon and title switch color together.
        final ColorStateList tabBarColorList = new ColorStateList(states, colors);

        // setup Messages/News button
        {
            // The identity service is asked once for both flags, and the answers decide both the
            // button's visibility and its label.
            AccountManager identityService = getIdentityService();
            boolean showChatTab = identityService.shouldShowChat(getContext());
            boolean showNewsTab = identityService.shouldShowAnnouncements(getContext());

            // set text
            messagesLayout = (RelativeLayout) view.findViewById(R.id.layout_messages);
            // The title is given its typeface and colors before it is hidden, so showing it later
            // would need only a visibility change.
            TextView textView = (TextView) view.findViewById(R.id.title_messages);
            textView.setTypeface(typeface);
            textView.setTextColor(tabBarColorList);
            // Every tab title is hidden, so tabs show only their tinted icons.
            textView.setVisibility(View.GONE);

            // set image
            ImageView imageView = (ImageView) view.findViewById(R.id.image_messages);
            // The drawable is fetched and then tinted, and the tinted result is what the image
            // view shows.
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.tb_messages);
            drawable = DrawableTintUtils.tintDrawableWithList(drawable, tabBarColorList);
            imageView.setImageDrawable(drawable);

            // One button serves both chat and news. When only news is allowed, its label becomes
            // News.
            if(showChatTab || showNewsTab) {
                // A click goes to MessagesClickListener, which is built with this fragment, like
                // every other tab listener.
                messagesLayout.setOnClickListener(new MessagesClickListener(this));

                if(!showChatTab) {
                    textView.setText(R.string.News);
                }

                // Visibility is set in both branches, so the layout's default never decides
                // whether this tab shows.
                messagesLayout.setVisibility(View.VISIBLE);
            } else {
                // When neither chat nor news is allowed, the row is GONE and has no click
                // listener.
                messagesLayout.setVisibility(View.GONE);
            }
        }

        // setup Feed button
        {
            // Starts false, so if either check fails, Feed stays hidden.
            boolean showFeedTab = false;
            AccountManager identityService = getIdentityService();
            // Feed needs both the account flag and jobs support from the profile.
            if(identityService.shouldShowFeed(getContext()) && getProfileService().hasOrganizations()) {
                showFeedTab = true;
            }

            // Assigned even when Feed ends up hidden, so selectTab can still reach it.
            feedLayout = (RelativeLayout) view.findViewById(R.id.layout_feed);
            TextView textView = (TextView) view.findViewById(R.id.title_feed);
            textView.setTypeface(typeface);
            textView.setTextColor(tabBarColorList);
            textView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_feed);
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.tb_feed);
            drawable = DrawableTintUtils.tintDrawableWithList(drawable, tabBarColorList);
            imageView.setImageDrawable(drawable);

            // Only a Feed row that is shown gets JobLogsClickListener; a hidden row gets no
            // listener.
            if(showFeedTab) {
                feedLayout.setOnClickListener(new JobLogsClickListener(this));
                feedLayout.setVisibility(View.VISIBLE);
            } else {
                feedLayout.setVisibility(View.GONE);
            }
        }

        // setup Score button
        {
            // Score depends on the identity service flag alone.
            boolean showScoreTab = getIdentityService().shouldShowScores(getContext());

            scoreLayout = (RelativeLayout) view.findViewById(R.id.layout_score);
            TextView textView = (TextView) view.findViewById(R.id.title_score);
            textView.setTypeface(typeface);
            textView.setTextColor(tabBarColorList);
            textView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_score);
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.tb_score);
            drawable = DrawableTintUtils.tintDrawableWithList(drawable, tabBarColorList);
            imageView.setImageDrawable(drawable);

            if(showScoreTab) {
                scoreLayout.setOnClickListener(new ScoreClickListener(this));
                scoreLayout.setVisibility(View.VISIBLE);
            } else {
                scoreLayout.setVisibility(View.GONE);
            }
        }

        // setup Jobs button
        {
            // As with Feed, this stays false unless both checks pass.
            boolean showJobsTab = false;
            AccountManager identityService = getIdentityService();
            // Jobs, like Feed, needs both the account flag and jobs support.
            if(identityService.shouldShowJobs(getContext()) && getProfileService().hasOrganizations()) {
                showJobsTab = true;
            }

            jobsLayout = (RelativeLayout) view.findViewById(R.id.layout_jobs);
            TextView textView = (TextView) view.findViewById(R.id.title_jobs);
            textView.setTypeface(typeface);
            textView.setTextColor(tabBarColorList);
            textView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_jobs);
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.tb_jobs);
            drawable = DrawableTintUtils.tintDrawableWithList(drawable, tabBarColorList);
            imageView.setImageDrawable(drawable);

            if(showJobsTab) {
                jobsLayout.setOnClickListener(new JobsClickListener(this));
                jobsLayout.setVisibility(View.VISIBLE);
            } else {
                jobsLayout.setVisibility(View.GONE);
            }
        }

        // setup Trips button
        {
            // Trips, like Score, needs only its identity service flag.
            boolean showTripsTab = getIdentityService().shouldShowTrips(getContext());

            tripsLayout = (RelativeLayout) view.findViewById(R.id.layout_trips);
            TextView textView = (TextView) view.findViewById(R.id.title_trips);
            textView.setTypeface(typeface);
            textView.setTextColor(tabBarColorList);
            textView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_trips);
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.tb_trips);
            drawable = DrawableTintUtils.tintDrawableWithList(drawable, tabBarColorList);
            imageView.setImageDrawable(drawable);

            if(showTripsTab) {
                // Trips clicks go to TripsClickListener.
                tripsLayout.setOnClickListener(new TripsClickListener(this));
                tripsLayout.setVisibility(View.VISIBLE);
            } else {
                tripsLayout.setVisibility(View.GONE);
            }
        }

        // setup Status button
        {
            AccountManager identityService = getIdentityService();
            // Status also needs only its identity service flag.
            boolean showStatusTab = identityService.shouldShowStatus(getContext());

            statusLayout = (RelativeLayout) view.findViewById(R.id.layout_status);
            TextView textView = (TextView) view.findViewById(R.id.title_status);
            textView.setTypeface(typeface);
            textView.setTextColor(tabBarColorList);
            textView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_status);
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.tb_status);
            drawable = DrawableTintUtils.tintDrawableWithList(drawable, tabBarColorList);
            imageView.setImageDrawable(drawable);

            if(showStatusTab) {
                statusLayout.setOnClickListener(new StatusClickListener(this));
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                statusLayout.setVisibility(View.GONE);
            }
        }

        // setup DataCollector button
        {
            AccountManager identityService = getIdentityService();

            // The collector tab depends only on app config, not on the identity service.
            boolean enabled = AppConfig.isDataCollectorEnabled(getContext());
            collectorLayout = (RelativeLayout) view.findViewById(R.id.layout_collector);
            final TextView collectorTitle = (TextView) view.findViewById(R.id.title_collector);
            collectorTitle.setTypeface(typeface);
            collectorTitle.setTextColor(tabBarColorList);
            collectorTitle.setVisibility(View.GONE);

            final ImageView collectorImage = (ImageView) view.findViewById(R.id.image_collector);
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.tb_status);
            drawable = DrawableTintUtils.tintDrawableWithList(drawable, tabBarColorList);
            collectorImage.setImageDrawable(drawable);

            // When the collector is disabled by config, the row is GONE whatever the account
            // allows.
            if(enabled) {
                collectorLayout.setOnClickListener(new CollectorClickListener(this));
                collectorLayout.setVisibility(View.VISIBLE);
            } else {
                collectorLayout.setVisibility(View.GONE);
            }
        }

        // setup Settings button
        {
            settingsLayout = (RelativeLayout) view.findViewById(R.id.layout_settings);
            TextView textView = (TextView) view.findViewById(R.id.title_settings);
            textView.setTypeface(typeface);
            textView.setTextColor(tabBarColorList);
            textView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_settings);
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.tb_settings);
            drawable = DrawableTintUtils.tintDrawableWithList(drawable, tabBarColorList);
            imageView.setImageDrawable(drawable);

            // Settings always gets a click listener, and its visibility is left as the layout sets
            // it.
            settingsLayout.setOnClickListener(new SettingsClickListener(this));
        }

        // Both badges start hidden and appear only once a count above zero arrives.
        messagesBadge = (TextView)view.findViewById(R.id.badge_messages);
        messagesBadge.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so a count appearing
        // later does not change the row's layout.
        jobsBadge = (TextView)view.findViewById(R.id.badge_jobs);
        jobsBadge.setVisibility(View.INVISIBLE);

        // subscribe for BW broadcasts
        final IntentFilter filter = new IntentFilter();
        // Only JOB_UNDONE_UPDATE is listened for, and undoneReceiver checks the action again
        // before it refreshes.
        filter.addAction("com.talvolia.broadcast.JOB_UNDONE_UPDATE");
        FragmentActivity activity = getActivity();
        // Registers only while attached to an activity. onDestroy unregisters under the same
        // check.
        if(activity != null) {
            // LocalBroadcastManager delivers only broadcasts sent inside this app, and it delivers
            // them on the main thread, where the badge views can be touched.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(undoneReceiver, filter);
        }

        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance is
        // kept across configuration changes for as long as the fragment lives.
        UnreadCountViewModel unreadCountViewModel = new ViewModelProvider(this)
                .get(UnreadCountViewModel.class);

        // The observer is tied to this fragment's lifecycle. A null count is treated as 0, which
        // hides the badge.
        unreadCountViewModel.unreadTotal.observe(this, new Observer<Integer>() {
            // LiveData calls onChanged on the main thread while the fragment is at least started,
            // and calls it again with the latest value when the fragment restarts.
            @Override
            public void onChanged(@Nullable final Integer count) {

                // The count is widened to long to match setupMessagesBadge; for example, 7 shows
                // "7" and 120 shows "99+".
                long messagesCount = 0L;
                if (count != null) {
                    messagesCount = count;
                }
                // messagesBadge has already been found by the time this observer exists, so
                // updates made here reach the view.
                setupMessagesBadge(messagesCount);

            }
        });
    }

    /**
     * Stops job broadcasts from reaching updateJobsBadge once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // unsubscribe from BW broadcasts
        FragmentActivity activity = getActivity();
        // Mirrors the registration in setupView.
        if(activity != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(undoneReceiver);
        }

        super.onDestroy();
    }

    /**
     * Only a BaseTTActivity host drives selection; under a null or any other activity, a resume
     * leaves the tabs and the jobs badge untouched.
     */
    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if(activity instanceof BaseTTActivity) {
            BaseTTActivity baseActivity = (BaseTTActivity)activity;
            // screenState is read on every resume: going from TRIPS to SCORE reselects the tabs,
            // while TRIPS again does nothing.
            AppMode state = baseActivity.screenState;

            // The tabs are reselected only when the screen state changed. The jobs badge refresh
            // inside selectTab happens only then.
            if (state != currentTab) {
                // currentTab is updated before selectTab runs, so a later resume with the same
                // state skips the work.
                currentTab = state;

                // select tab
                selectTab(state);
            }
        }
    }

    /**
     * For a known mode, exactly one tab is marked selected. Any other mode clears them all. The
     * jobs badge is refreshed in every case.
     */
    public final void selectTab(final AppMode state) {
        // Every case writes all eight rows, so no earlier selection is left behind.
        switch (state) {
            case MESSAGES:
                messagesLayout.setSelected(true);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case JOBLOGS:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(true);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case SCORE:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(true);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case JOBS:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(true);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case TRIPS:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(true);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case STATUS:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(true);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case COLLECTOR:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(true);
                settingsLayout.setSelected(false);
                break;

            case SETTINGS:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(true);
                break;

            // Every other mode, UNDEFINED included, leaves all tabs unselected.
            default:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
        }

        updateJobsBadge();
    }

    /**
     * Shows the lastUpdateTime of the JobService2 from getSettingsManager as the jobs badge: 0
     * sets "0" and hides it, 42 shows "42", and 250 shows "99+". It is called from selectTab and
     * from undoneReceiver, so it follows both tab changes and job broadcasts.
     */
    public final void updateJobsBadge() {
        // Null until setupView has run, so early broadcasts or resumes do nothing here.
        if(jobsBadge == null) {
            return;
        }

        // Falls back to 0 when no settings manager is available, which hides the badge.
        Long lastUpdateTime = 0L;
        JobService2 settings = getSettingsManager();
        if(settings != null) {
            lastUpdateTime = settings.lastUpdateTime;
        }

        // set new badge value
        String text = (lastUpdateTime <= 99) ? String.valueOf(lastUpdateTime) : "99+";
        jobsBadge.setText(text);
        // A negative value still sets its text but stays hidden, since only values above 0 show
        // the badge.
        jobsBadge.setVisibility((lastUpdateTime > 0) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Refreshes the jobs badge on the single action registered in setupView.
     */
    public BroadcastReceiver undoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored and leaves the badge as it was.
            if(intent == null) {
                return;
            }
            String action = intent.getAction();
            if(action == null) {
                return;
            }

            // The action is compared by string equality with the one registered in setupView.
            if(action.equals("com.talvolia.broadcast.JOB_UNDONE_UPDATE")) {
                updateJobsBadge();
            }
        }
    };

    /**
     * Same capping and hiding rule as the jobs badge. It skips when the badge view does not exist
     * yet.
     */
    private void setupMessagesBadge(final long badgeValue) {
        if (messagesBadge != null) {
            // For example, 0 sets "0" and hides the badge, and 100 shows "99+".
            String text = (badgeValue <= 99) ? String.valueOf(badgeValue) : "99+";
            messagesBadge.setText(text);
            messagesBadge.setVisibility((badgeValue > 0) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
