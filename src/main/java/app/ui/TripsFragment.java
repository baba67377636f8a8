/*
 * Shows either the user's trip list or the summary of one trip, chosen by a KEY_TRIP_ID argument.
 * setupView registers a listener with TripService under the service's lock, builds the list, the
 * optional score header, the optional manual-monitoring button and the empty view, and registers a
 * local broadcast receiver for trip updates. onDestroy undoes both registrations. Each resume
 * calls loadTrips, which posts the loading state and then fetches either the single trip or recent
 * trips on a background executor. Both paths end in applyTrips, which posts either the list update
 * or the empty state. Swipe-to-refresh first asks for drives from the epoch until now, then
 * reloads the same way.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.SupportMapFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Drive;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import app.common.AppConfig;
import app.common.BackgroundExecutor;
import app.common.MonitoringModeManager;
import app.common.TypefaceCache;
import app.service.ManualMonitoringTask;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.service.TripService;
import app.service.TripsQueryHandler;
import app.ui.callbacks.BaseTTActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import widget.ScoreHeaderView;

public class TripsFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * True only in list mode when the monitoring mode is manual; it gates whether the start button
     * is ever shown.
     */
    public boolean monitoringEnabled = false;
    /**
     * Created once per fragment instance and kept under its listenerId in the service's map until
     * onDestroy removes it.
     */
    public TripService.TripListener tripListener;

    public LinearLayout emptyView;
    public ListView tripList;
    public Button monitoringButton;
    public SwipeRefreshLayout refreshLayout;
    public ScoreHeaderView headerView;
    public TripCardAdapter tripAdapter;

    /**
     * Null means list mode; otherwise only this trip is loaded, and update broadcasts for other
     * trips are ignored.
     */
    public String tripId;

    /**
     * Registered in setupView and removed in onDestroy through LocalBroadcastManager, so it only
     * hears broadcasts sent inside the app.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Get the trip ID
            if (action.equals("com.talvolia.broadcast.TRIP_UPDATE")) {
                String tripId = intent.getStringExtra("TRIP_UPDATE_ID");
                // A broadcast with a missing or empty id is dropped before any lookup.
                if ((tripId == null) || tripId.isEmpty()) {
                    return;
                }
                // In summary mode other trips' updates are skipped; in list mode any trip id
                // passes and that trip is fetched on its own.
                if (TripsFragment.this.tripId != null && !TripsFragment.this.tripId.equals(tripId)) {
                    return;
                }

                // Reload the updated trip
                TripService ts = getTripService();
                // The result goes to TripsLoadedCallback rather than through loadTrips, so the
                // loading state is not shown for these single-trip reloads.
                ts.getTripById(tripId, new TripsLoadedCallback(TripsFragment.this));
            }
        }
    };

    /**
     * Always posts to the UI thread, so service callbacks on any thread can call it; an empty list
     * shows the empty state, not an empty list.
     */
    public static void applyTrips(TripsFragment fragment, ArrayList<BWTrip> trips) {
        if (trips.size() > 0) {
            fragment.runOnUi(new ListUpdater(fragment, trips));
        } else {
            fragment.runOnUi(new EmptyStateRunnable(fragment));
        }
    }

    @Override
    public void setupView(final ServiceFactory serviceLocator, View view) {
        final ThemeApplier buttonStyler = getButtonStyler();
        Context context = getContext();

        Bundle bundle = getArguments();
        // A missing Bundle or key gives null, which puts the screen into list mode.
        tripId = bundle != null ? bundle.getString("KEY_TRIP_ID", null) : null;
        // -1 is the default when no event id is given; it is passed unchanged to the adapter.
        long eventId = bundle != null ? bundle.getLong("KEY_EVENT_ID", -1) : -1;
        final boolean isTripSummary = tripId != null;

        final TripService service = getTripService();
        // The null check keeps a second setupView on the same instance from adding a second
        // listener.
        if (tripListener == null) {
            tripListener = new TripService.TripListener() {
                @Override
                public void onActivityRemoved(UUID drivelId) {
                    runOnUi(new TripRemover(TripsFragment.this, drivelId));
                }

                @Override
                public void onTripUpdated(BWTrip trip) {
                    // Updates are applied only while the fragment is resumed, and only in list
                    // mode or for the shown trip; anything else is dropped, not queued.
                    if (isResumed() && (tripId == null || tripId.equals(trip.getId().toString()))) {
                        runOnUi(new TripListUpdater(TripsFragment.this, trip));
                    }
                }
            };
            // The map is changed only while holding the service's lock, the same lock onDestroy
            // takes to remove the entry. If the map is null, the listener is never registered.
            synchronized (service) {
                HashMap<UUID, TripService.TripListener> listeners = service.listeners;
                if (listeners != null) {
                    listeners.put(tripListener.listenerId, tripListener);
                }
            }
        }

        // Monitoring button
        monitoringEnabled = !isTripSummary && MonitoringModeManager.isManualMode(MonitoringModeManager.getMonitoringMode(context));
        monitoringButton = (Button) view.findViewById(R.id.start_monitoring_button);
        // When monitoring is off the button is not styled and gets no click handler.
        if (monitoringEnabled) {
            buttonStyler.styleButton(monitoringButton);
            monitoringButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts a manual trip and confirms it with a long toast, posted to the UI
                    // thread.
                    UUID taskId = ActivityManager.StartManualTrip();
                    ArrayList<Drive> manualDrives = ActivityManager.ActiveManualDrives();
                    taskId.toString();
                    if (manualDrives != null) {
                        manualDrives.size();
                    }
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TripsFragment.this.getActivity(), getResources().getString(R.string.successfully_start_drive), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }

        // Trip list
        tripList = (ListView) view.findViewById(R.id.list_view_trips);
        tripList.setItemsCanFocus(false);
        // The adapter starts empty; showTrips fills it later. Its two boolean flags both follow
        // isTripSummary.
        tripAdapter = new TripCardAdapter((BaseTTActivity) getActivity(), new ArrayList<BWTrip>(), tripList, isTripSummary, isTripSummary, eventId);
        tripList.setAdapter(tripAdapter);

        if (!isTripSummary && getIdentityService().isAuthenticated(context) && getProfileService().isScoringEnabled() && AppConfig.getScoreType(context) == AppConfig.ScoreType.SCORE_MIVAREN) {
            // The score header appears only in list mode for an authenticated user with scoring
            // enabled and a matching score type; otherwise headerView stays null and refresh skips
            // it.
            headerView = new ScoreHeaderView(context);
            tripList.addHeaderView(headerView);
            headerView.refresh();
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_trips_swipe);
        refreshLayout.setColorSchemeResources(R.color.accent1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (headerView != null) {
                    headerView.refresh();
                }
                // Failure and success do the same thing: either way the list is reloaded on the UI
                // thread, so a failed drive query still ends the spinner through loadTrips.
                TripService.TagCallback callback = new TripService.TagCallback() {
                    @Override
                    public void onFail(String error) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                loadTrips(tripId);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                loadTrips(tripId);
                            }
                        });
                    }
                };
                // new Date(0L) is the epoch, so the request covers every date up to now.
                ActivityManager.GetDrives(new Date(0L), new Date(), 30, new TripsQueryHandler(service, callback));
            }
        });
        // Pull-to-refresh is turned off in summary mode, so only list mode can trigger the drive
        // query.
        refreshLayout.setEnabled(!isTripSummary);

        // For empty view
        emptyView = (LinearLayout) view.findViewById(R.id.linear_layout_no_trip);
        Typeface regularFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        ImageView emptyIconView = (ImageView) view.findViewById(R.id.image_view_no_trip);
        emptyIconView.setImageDrawable(buttonStyler.logo);
        TextView emptyTextView = (TextView) view.findViewById(R.id.text_view_no_trip);
        emptyTextView.setTypeface(regularFont);
        emptyTextView.setText(getResources().getString(R.string.no_new_trips));

        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("com.talvolia.broadcast.TRIP_UPDATE");

        FragmentActivity activity = getActivity();
        // Without an activity the receiver is not registered, and no trip-update broadcasts reach
        // this fragment.
        if (activity != null) {
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(activity);
            bm.registerReceiver(updateReceiver, statusIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Both registrations made in setupView are undone before super.onDestroy, so neither the
        // service nor the broadcast manager keeps calling into a destroyed fragment.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(activity);
            bm.unregisterReceiver(updateReceiver);
        }
        if (tripListener != null) {
            TripService service = getTripService();
            TripService.TripListener listener = tripListener;
            // Taken on the same service lock as the registration, so adding and removing the entry
            // never overlap.
            synchronized (service) {
                if (listener != null) {
                    HashMap<UUID, TripService.TripListener> listeners = service.listeners;
                    if (listeners != null) {
                        listeners.remove(listener.listenerId);
                    }
                }
            }
        }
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

    @Override
    public void onResume() {
        // Reloads on every resume, including the first, so the list matches the service after
        // returning from another screen.
        super.onResume();

        // Refresh the trip list
        loadTrips(tripId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_trips;
    }

    /**
     * Posts LoadingStateRunnable to the UI thread first; both the single-trip and list paths then end
     * in applyTrips.
     */
    public final void loadTrips(String tripId) {
        runOnUi(new LoadingStateRunnable(this));

        // A non-null id fetches just that trip; otherwise a ManualMonitoringTask runs on the
        // background executor.
        if (tripId != null) {
            getTripService().getTripById(tripId, new TripService.TripsCallback() {
                @Override
                public void onTripsLoaded(ArrayList<BWTrip> trips) {
                    applyTrips(TripsFragment.this, trips);
                }
            });
        } else {
            TripService service = getTripService();
            TripService.TripsCallback callback = new TripService.TripsCallback() {
                @Override
                public void onTripsLoaded(ArrayList<BWTrip> bwTrips) {
                    applyTrips(TripsFragment.this, bwTrips);
                }
            };
            // 30 is passed to the task unchanged; the callback gets whatever list the task
            // produces.
            ManualMonitoringTask task = new ManualMonitoringTask(service, 30, callback);
            BackgroundExecutor.execute(task);
        }
    }

    public final void showEmptyState() {
        // The monitoring button is only ever shown here; it is not hidden when monitoring is off,
        // and showLoading is what hides it.
        refreshLayout.setRefreshing(false);
        emptyView.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.GONE);
        if (monitoringEnabled) {
            monitoringButton.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoading() {
        refreshLayout.setRefreshing(true);
        emptyView.setVisibility(View.GONE);
        tripList.setVisibility(View.VISIBLE);
        // Hidden during every load and brought back by showEmptyState or showTrips when monitoring
        // is enabled.
        monitoringButton.setVisibility(View.GONE);
    }

    public final void showTrips(ArrayList<BWTrip> trips) {
        // A null list keeps the current rows. Otherwise the rows are replaced and sorted with
        // BWTrip.COMPARATOR_REVERSED.
        if (trips != null) {
            tripAdapter.clear();
            tripAdapter.addAll(trips);
            tripAdapter.sort(BWTrip.COMPARATOR_REVERSED);
        }
        TripCardAdapter adapter = tripAdapter;
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);
        // The map fragment is set up only when the adapter does not use inline maps and the layout
        // has a map fragment; MapReadyListener receives the map once it is ready.
        if (!adapter.inlineMap && fragment != null) {
            fragment.getMapAsync(new MapReadyListener(adapter, fragment));
        }

        refreshLayout.setRefreshing(false);
        refreshLayout.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (monitoringEnabled) {
            monitoringButton.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams bp = (ViewGroup.MarginLayoutParams) monitoringButton.getLayoutParams();
            ViewGroup.MarginLayoutParams rp = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
            // Bottom padding equals the button's height plus its top and bottom margins, plus the
            // refresh layout's bottom margin. For example, a 48 px button with 8 px margins on
            // each side and a 0 px refresh margin gives 64 px, so the last trip can scroll clear
            // of the button.
            int padding = bp.height + bp.bottomMargin + bp.topMargin + rp.bottomMargin;
            refreshLayout.setPadding(0, 0, 0, padding);
            // With clipping off, rows are drawn through the padded area while scrolling instead of
            // being cut off at it.
            refreshLayout.setClipToPadding(false);
        }
    }

}
