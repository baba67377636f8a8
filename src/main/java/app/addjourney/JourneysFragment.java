/*
 * Shows the saved journeys in a pull-to-refresh list and swaps in a no-results view when the list
 * is empty. setupView builds the view model, refresh control, recycler view and adapter,
 * subscribes to the view model's journeys LiveData, then starts a first load. refreshJourneys
 * either replays the route service's cached collections or fetches geofence collections through
 * FleetManager. Its callback only carries a success flag: it stops the spinner and reports
 * failure, while the rows themselves reach the adapter through the LiveData observer.
 */
package app.addjourney;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvolia.view.NoResultsView;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.util.List;

import dialogs.ErrorDialogs;

import app.common.BottomSpacingDecoration;

import app.journey.JourneyAdapter;

import app.service.ServiceFactory;

import app.ui.BaseFragment;

import route.RouteFetcher;
import route.RouteResultHandler;
import route.RouteService;

import viewmodel.JourneysViewModel;

public class JourneysFragment extends BaseFragment {
    public JourneysViewModel viewModel;

    public RecyclerView recyclerView;
    public NoResultsView noResultsView;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_journeys;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {

        // Set no results text
        noResultsView = view.findViewById(R.id.no_results_view);
        // Stays hidden until the observer sees an empty or null list.
        noResultsView.setVisibility(View.GONE);
        noResultsView.setText(getString(R.string.no_journeys));

        // Setup view model to get GeoFences
        viewModel = new ViewModelProvider(this).get(JourneysViewModel.class);

        // Setup refresh control
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.accent1);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshJourneys();
            }
        });

        // Setup recycler view
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Converts 8 dp to pixels; at density 2.0 this gives 16 px of space below each item.
        int spacing =  (int) (8 * getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(spacing));
        // The custom animator scrolls back to the top when an item lands at position 0.
        recyclerView.setItemAnimator(new JourneyItemAnimator());

        // Setup adapter
        JourneyAdapter adapter = new JourneyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        // Observe geo fences from view model
        viewModel.journeys.observe(this, new Observer<List>() {
            @Override
            public void onChanged(List list) {
                JourneyAdapter current = (JourneyAdapter) recyclerView.getAdapter();
                // Skips the update if the adapter has been detached.
                if (current == null) {
                    return;
                }
                current.submitList(list);
                // A null list counts as empty, so the placeholder is shown instead of the list.
                if (list == null || list.isEmpty()) {
                    noResultsView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noResultsView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Load journeys
        refreshJourneys();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class JourneyItemAnimator extends DefaultItemAnimator {
        @Override
        public void onAddFinished(RecyclerView.ViewHolder holder) {
            super.onAddFinished(holder);
            // Keeps a row inserted at the top in view; additions elsewhere leave the scroll
            // position alone.
            if (holder.getAdapterPosition() == 0) {
                recyclerView.scrollToPosition(0);
            }
        }

        @Override
        public void onAddStarting(RecyclerView.ViewHolder item) {
            super.onAddStarting(item);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item) {
            super.onRemoveFinished(item);
        }

        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder item) {
            super.onRemoveStarting(item);
        }
    }

    /**
     * Must run after setupView has assigned viewModel and swipeRefresh, since this method and its
     * callback dereference both.
     */
    public final void refreshJourneys() {
        JourneysViewModel model = this.viewModel;
        Context context = getContext();
        RouteService.Callback callback = new RouteService.Callback(){

            @Override
            public void onResult(boolean success) {
                // Posts the UI work through runOnUi, so the spinner and dialog are touched on the
                // UI thread whichever thread reports the result.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        // A null context means the fragment is no longer attached, so the result
                        // is ignored and the spinner is left as it is.
                        if (context == null) {
                            return;
                        }
                        swipeRefresh.setRefreshing(false);
                        if (!success) {
                            ErrorDialogs.show(context);
                        }
                    }
                });
            }
        };

        // Fetch collections unless already loaded
        RouteService service = model.routeService;
        // If the service already holds collections, they are delivered from cache without a fetch;
        // otherwise FleetManager is called with arguments 1 and 10, and the callback is wrapped in
        // a RouteResultHandler and RouteFetcher.
        if (service.cachedCollections != null) {
            service.deliverCached(callback);
        } else {
            RouteResultHandler resultHandler = new RouteResultHandler(service, callback);
            FleetManager.GetGeoFenceCollections(1, 10, new RouteFetcher(service, context, resultHandler));
        }
    }
}
