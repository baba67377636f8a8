/*
 * Lists job logs for every organization the settings manager knows about. setupView binds the
 * views, styles the empty state and starts the first load; swipe-to-refresh repeats that load.
 * loadJobLogs puts the screen into a loading state and sends the query, or falls straight back to
 * the empty view when there is no settings manager. showJobLogs and showEmptyState end the loading
 * state. The query carries only a weakly held reference to the fragment.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.common.TypefaceCache;
import app.service.JobLogQueryHandler;
import app.service.JobService2;
import app.service.ServiceFactory;
import app.service.ThemeApplier;

public class JobLogsFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;

    public View rootView;
    public RecyclerView recyclerView;
    public LinearLayout emptyView;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_job_logs;
    }

    @Override
    public void setupView(ServiceFactory serviceLocator, View rootView1) {
        // The view references kept here are the ones loadJobLogs and the show methods use later,
        // so setupView must run before any of them.
        rootView = rootView1;
        refreshLayout = (SwipeRefreshLayout) rootView1.findViewById(R.id.refresh_swipe);
        recyclerView = (RecyclerView) rootView1.findViewById(R.id.recycler_view);

        FragmentActivity activity = getActivity();
        // The constant 1 selects a vertical layout, and false keeps the items in normal,
        // top-to-bottom order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new JobLogAdapter());

        // Empty view
        emptyView = (LinearLayout) rootView1.findViewById(R.id.linear_layout_empty);
        Typeface regularFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        ImageView emptyIconView = (ImageView) rootView1.findViewById(R.id.image_view_empty);
        ThemeApplier buttonStyler = getButtonStyler();
        emptyIconView.setImageDrawable(buttonStyler.logo);
        TextView emptyTextView = (TextView) rootView1.findViewById(R.id.text_view_empty);
        emptyTextView.setTypeface(regularFont);
        emptyTextView.setText(getResources().getString(R.string.job_log_empty));

        // On swipe refresh
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeResources(R.color.accent1);
        // Each pull re-runs the same full query; nothing from the previous result is merged or
        // kept apart from the adapter's current list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadJobLogs();
            }
        });

        // The first load starts as soon as the views exist, so the spinner shows right away when
        // the screen opens.
        loadJobLogs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void loadJobLogs() {
        JobService2 js = getSettingsManager();

        // The list stays visible while loading, so rows from an earlier result remain on screen
        // until the new result or the empty state replaces them.
        refreshLayout.setRefreshing(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if (js != null) {
            // Only a WeakReference is handed to the query, so a pending query does not keep a
            // closed fragment reachable.
            final WeakReference<JobLogsFragment> weakThis = new WeakReference<>(this);
            JobService2.JobMarker more = new JobLogsCallback(weakThis);
            ArrayList<Integer> orgs = new ArrayList<>();
            // Every known organization's id goes into the filter; the department list is sent
            // empty.
            List<BWOrganization> orgList = js.taskHelper.getOrganizations();
            for (BWOrganization org : orgList) {
                orgs.add(org.getId());
            }

            ArrayList<Integer> depts = new ArrayList<>();
            FleetManager.GetJobLogs(orgs, depts, 1, 50, new JobLogQueryHandler(js, more));
        } else {
            // With no settings manager this runs on the calling thread, which is why runOnUI is
            // false.
            showEmptyState(false);
        }
    }

    public final void showJobLogs(List<BWJobLog> jobList) {
        // A null list leaves the adapter's current rows alone, but the spinner still stops and the
        // list is shown.
        if (jobList != null) {
            JobLogAdapter adapter = (JobLogAdapter) recyclerView.getAdapter();
            adapter.submitList(jobList);
        }

        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Pass true from a background callback so the view changes are posted to the UI thread; false
     * applies them on the current thread.
     */
    public final void showEmptyState(boolean runOnUI) {
        if (runOnUI) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /** The log query's marker: the fragment, held weakly. */
    public static class JobLogsCallback implements JobService2.JobMarker {
        /**
         * Whoever reads this reference must handle it being cleared once the fragment has been
         * collected.
         */
        public final WeakReference<JobLogsFragment> fragmentRef;

        public JobLogsCallback(WeakReference<JobLogsFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }
    }
}
