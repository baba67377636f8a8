/*
 * Builds a journey of stops on a map, fills each stop from Places autocomplete or the device
 * location, draws the directions route between them and saves it. setupView wires every view:
 * tapping a stop row opens the search panel for that slot, typing runs the debounced searchPlaces,
 * and picking a result writes the slot and calls drawRoute. drawRoute places numbered markers,
 * frames the camera and asks FleetManager for directions, tagging each request with a new
 * routeState.requestId. The save button sends the route held in routeState through RouteService,
 * then reloads the job and leaves. lastLocation and lastAddress come from updateMyLocation, which
 * runs only once the map is ready.
 */
package app.addjourney;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.callbacks.BaseTTActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import app.common.TypefaceCache;
import androidx.core.content.ContextCompat;
import dialogs.ErrorDialogs;
import app.journey.DirectionsAdapter;
import app.journey.JourneyAddressAdapter;
import location.LocationProvider;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.maps.MarkerOptionsFactory;
import app.journeys.CacheType;
import app.journeys.PointType;
import route.PendingRouteRequest;
import route.RouteResultHandler;
import route.RouteService;
import app.service.AddressResolver;
import app.service.JobService2;
import app.service.ServiceFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import app.ui.BaseFragment;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.JourneyAddress;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Point;
import com.mivaren.context.QueryHandler;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the map through getMapAsync in setupView and receives map clicks once onMapReady
 * registers this fragment.
 */
public class AddJourneyFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    public MapView mapView;
    public GoogleMap googleMap;
    /**
     * Last device fix, set by updateMyLocation. It is null when permission is denied or no fix was
     * obtained, and searchPlaces and the address handler then skip the current-location behaviour.
     */
    public Location lastLocation;
    public LatLngBounds lastBounds;
    public PlacesClient placesClient;
    public AutocompleteSessionToken sessionToken;
    /**
     * Street address resolved from lastLocation. It is filled asynchronously, so it can still be
     * null just after a fix arrives.
     */
    public String lastAddress;
    public EditText searchEdit;
    public LinearLayout searchLayout;
    public RecyclerView searchList;
    /**
     * Index in addresses that the open search panel will fill. It is -1 when no slot is being
     * edited.
     */
    public int focusedIndex;
    /**
     * Delayed autocomplete runnable posted on mainHandler, kept so the next keystroke can cancel
     * it.
     */
    public Runnable pendingSearch;
    /**
     * Newest text passed to searchPlaces. A delayed search only runs if its query still equals
     * this.
     */
    public String lastQuery;
    public CharacterStyle boldSpan;
    /**
     * Stops in route order: the first entry is drawn as the start and the last as the end.
     */
    public List<JourneyAddress> addresses = new ArrayList<>();
    public RecyclerView directionsList;
    public RelativeLayout saveLayout;
    public Button saveButton;
    public TextView distanceView;
    public TextView durationView;
    public ProgressBar progressBar;
    /**
     * Job the journey belongs to, or -1 when the arguments give none. Only values above zero
     * trigger the job reload after saving.
     */
    public int jobId;
    public boolean hasLocationPermission;
    public LocationProvider locationProvider;
    /**
     * Main-thread handler for debounced searches and directions results. onDestroy sets it to
     * null, so late results are dropped.
     */
    public Handler mainHandler;
    /**
     * Result of the latest directions request, which the save button sends. drawRoute empties it
     * at the start of each call.
     */
    public RouteState routeState = new RouteState();
    public static final int NO_REQUEST = 0;

    @Override public int getLayoutResId() {
        return R.layout.fragment_add_journey;
    }

    @Override public void setupView(ServiceFactory serviceFactory, View view) {
        final Context ctx = getContext();
        if (null == ctx) return;

        // Missing arguments or a missing "JobId" key both leave jobId at -1.
        jobId = null != getArguments() ? getArguments().getInt("JobId", -1) : -1;

        boldSpan = new StyleSpan(Typeface.BOLD);

        final Context context = getContext();
        if (context != null) {
            // The permission flag starts from the current grant. If permission is missing it stays
            // false until onRequestPermissionsResult sees the answer for request code 1203.
            int result =
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = false;
                requestPermissions(
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1203);

            } else {
                hasLocationPermission = true;
            }
        }

        // Places must be initialised with the resource key before createClient is called.
        Places.initializeWithNewPlacesApiEnabled(ctx.getApplicationContext(), getString(R.string.google_maps_key));
        placesClient = Places.createClient(ctx.getApplicationContext());

        locationProvider = new LocationProvider(getContext());
        mainHandler = new Handler(Looper.getMainLooper());

        Typeface latoBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        mapView = view.findViewById(R.id.mapView);
        // MapView needs onCreate before getMapAsync. The map then arrives later in onMapReady, so
        // googleMap stays null until then.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

        // No stop is being edited at start.
        focusedIndex = -1;
        searchLayout = view.findViewById(R.id.layout_search);
        searchEdit = view.findViewById(R.id.edit_text_search);
        // Consumes the Enter key-down so it only hides the keyboard and adds nothing to the text.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseTTActivity) {
                        ((BaseTTActivity)activity).hideKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s){
                // Runs on every edit, including the setText("") in onLocationRequest, so opening
                // the panel searches with an empty query.
                searchPlaces(s.toString());
            }
        });

        final Button b = view.findViewById(R.id.button_cancel_search);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel also resets focusedIndex to -1 inside hideSearchResults.
                hideSearchResults(150);
            }
        });

        searchList = view.findViewById(R.id.recycler_view_search);
        searchList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        final JourneyAddressAdapter searchAdapter = new JourneyAddressAdapter();
        searchList.setAdapter(searchAdapter);
        searchList.setHasFixedSize(true);


        // Two empty entries give the start and end rows before any address is chosen.
        addresses = new ArrayList<>();
        addresses.add(new JourneyAddress());
        addresses.add(new JourneyAddress());
        directionsList = view.findViewById(R.id.recycler_view_direction);
        directionsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // A zero duration sets the height at once, with no animation, at first layout.
        animateListHeight(addresses.size(), 0);

        final DirectionsAdapter directionsAdapter = new DirectionsAdapter();
        directionsList.setAdapter(directionsAdapter);
        directionsList.setHasFixedSize(true);
        directionsList.setItemAnimator(new JourneyItemAnimator());
        // The adapter gets the live addresses list here. Later updates pass copies instead.
        directionsAdapter.submitList(addresses);

        // Up and down drags are enabled, and swipes are not, because the swipe flags are 0.
        final ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means the helper never reorders rows itself. Reordering is done
                // in onBeginDrag.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
            }
        };
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(directionsList);

        directionsAdapter.listener = new DirectionsAdapter.DirectionsItemClickListener() {
            @Override
            public void onLocationRequest(int index) {
                // Remembers which slot the chosen address will replace. Clearing the text runs
                // searchPlaces(""), which offers the current location when a fix is known.
                focusedIndex = index;
                searchEdit.setText("");
                searchLayout.setVisibility(View.VISIBLE);
                // Fades the search panel in over 150 ms through AlphaUpdateListener.
                ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
                anim.setDuration(150);
                anim.addUpdateListener(new AlphaUpdateListener(AddJourneyFragment.this));
                anim.start();
                searchEdit.requestFocus();
            }

            @Override
            public void onItemSelected(int index) {
                // Marks only the row at index as selected and notifies just the rows whose state
                // changed. An index outside the list deselects all rows.
                for (int i=0; i<addresses.size(); ++i) {
                    boolean selected = index == i;
                    boolean isSelected = addresses.get(i).isSelected();
                    if (selected != isSelected) {
                        addresses.get(i).setSelected(selected);
                        directionsAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onBeginDrag(int index) {
                // Swaps the row with its neighbour by inserting a copy and removing the old slot.
                // Index 2 in [A,B,C] gives [A,C,B,C], then removing slot 3 gives [A,C,B]. Index 0
                // swaps with the next row: [B,A,B,C] becomes [B,A,C], which needs at least two
                // entries.
                if (index > 0) {
                    addresses.add(index - 1, addresses.get(index));
                    addresses.remove(index + 1);
                } else {
                    addresses.add(index, addresses.get(index + 1));
                    addresses.remove(index + 2);
                }
                // A fresh copy, so later edits to addresses do not change the list the adapter
                // holds.
                directionsAdapter.submitList(new ArrayList<>(addresses));
                drawRoute();
            }
        };
        searchAdapter.listener = new AddressSelectionHandler(directionsAdapter) {
            @Override
            public void onAddressSelected(JourneyAddress address) {
                // A current-location pick shows the resolved lastAddress when one is known; other
                // picks keep their own text.
                String addr = address.getType() == JourneyAddress.Type.__currentLocation__ && null != lastAddress ? lastAddress : address.getAddress();

                // When no text exists, current-location and driver-home picks get the label
                // "Current Location". For a driver-home entry with a null address, the inner test
                // is false, so the label is always that literal.
                if (null == addr && (address.getType() == JourneyAddress.Type.__currentLocation__ || address.getType() == JourneyAddress.Type.__driverHome__)) {
                    addr = address.getType() == JourneyAddress.Type.__currentLocation__ && null != lastAddress ? lastAddress : "Current Location";
                }

                // Replaces the slot chosen in onLocationRequest, resizes the list, closes the
                // panel and redraws the route.
                if (focusedIndex < addresses.size()) {
                    address.setAddress(addr);
                    // A current-location pick takes the coordinates of lastLocation. Any other
                    // pick keeps the coordinates it came with.
                    address.setCoordinates(address.getType() == JourneyAddress.Type.__currentLocation__ && null != lastLocation ? new Point(lastLocation.getLatitude(), lastLocation.getLongitude()) : address.getCoordinates());
                    addresses.set(focusedIndex, address);
                    animateListHeight(addresses.size(), 200);
                    hideSearchResults(150);
                    directionsAdapter.submitList(new ArrayList<>(addresses));
                    drawRoute();
                }
            }
        };

        saveLayout = view.findViewById(R.id.layout_save);
        distanceView = view.findViewById(R.id.text_view_save_distance);
        distanceView.setTypeface(latoBold);
        durationView = view.findViewById(R.id.text_view_save_duration);
        durationView.setTypeface(latoRegular);
        progressBar = view.findViewById(R.id.progress_save);

        saveButton = view.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until a directions result has filled both lists in routeState.
                if (routeState.routePoints.isEmpty()) {
                    return;
                }
                if (routeState.addresses.isEmpty()) {
                    return;
                }
                // The dialog stays up until one of the callback branches below dismisses it.
                showProgressDialog();

                // ctx is the context captured when setupView ran. context is read at click time
                // and is passed on with the route.
                RouteService routeService = RouteService.getInstance(ctx);
                Context context = getContext();
                RouteService.RouteCallback callback = new RouteService.RouteCallback() {
                    @Override
                    public void onResult(boolean success, String key, String detail) {
                        // The route callback can arrive off the main thread, so all UI work is
                        // posted through runOnUi.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // For a real job, the job list is reloaded and the job fetched
                                    // before leaving. Every outcome, error or not, dismisses the
                                    // dialog and goes back.
                                    if (jobId > 0) {
                                        getSettingsManager().loadJobs(true, new JobService2.BooleanCallback() {
                                            @Override
                                            public void onError(String errorMessage) {
                                                runOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        getActivity().onBackPressed();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResult(boolean ignore) {
                                                // Runs only after loadJobs succeeds, so fetchJob is
                                                // called after the reload.
                                                getSettingsManager().fetchJob(jobId, new JobService2.JobCallback() {
                                                    @Override
                                                    public void onError(String errorMessage) {
                                                        runOnUi(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissProgressDialog();
                                                                getActivity().onBackPressed();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onJob(BWJob bwJob) {
                                                        runOnUi(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissProgressDialog();
                                                                getActivity().onBackPressed();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    else {
                                        dismissProgressDialog();
                                        getActivity().onBackPressed();
                                    }
                                }
                                else {
                                    // On failure the screen stays open so the user can retry.
                                    dismissProgressDialog();
                                    ErrorDialogs.show(getContext());
                                }
                            }
                        });
                    }
                };

                // the geofence collections must be loaded before the route can be sent
                if (routeService.cachedCollections != null) {
                    routeService.sendRoute(
                            context,
                            jobId,
                            routeState.distance,
                            routeState.duration,
                            routeState.addresses,
                            routeState.routePoints,
                            CacheType.__single_cache__, callback);
                } else {
                    // Wraps the same arguments so RouteResultHandler can send the route once the
                    // collections request answers.
                    PendingRouteRequest pendingRequest = new PendingRouteRequest(
                            routeService,
                            context,
                            jobId,
                            routeState.distance,
                            routeState.duration,
                            routeState.addresses,
                            routeState.routePoints,
                            CacheType.__single_cache__, callback);
                    FleetManager.GetGeoFenceCollections(1, 10, new RouteResultHandler(routeService, context, pendingRequest));
                }
            }
        });

        hideSearchResults(150);
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setLocationSource(null);
        googleMap.setBuildingsEnabled(false);
        googleMap.setOnMapClickListener(this);

        // Both this and onRequestPermissionsResult call updateMyLocation. It returns early until
        // the map exists, so whichever runs last applies the location setup.
        updateMyLocation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // Nulling the handler makes any directions callback that arrives after destruction skip
        // its post.
        mapView.onDestroy();
        mainHandler = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code used in setupView. An empty result array, as when the request
        // is cancelled, counts as denied.
        if (requestCode == 1203) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //user denied flow
                hasLocationPermission = false;
            } else {
                //user granted
                hasLocationPermission = true;
            }
            // Enables or disables the my-location layer to match the answer, once the map is
            // ready.
            updateMyLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Data drawRoute gathers for saving, plus the counter used to tell stale directions results
     * from the current one.
     */
    public static class RouteState {
        /**
         * Incremented for each directions request, and volatile so a read from another thread sees
         * the newest value.
         */
        public volatile long requestId = 0;
        public List<Point> routePoints = new ArrayList<>();
        public List<JourneyAddress> addresses = new ArrayList<>();
        public long duration;
        public double distance;
    }

    /**
     * Resizes the stops list as rows are added or removed, using the current size of addresses.
     */
    public class JourneyItemAnimator extends DefaultItemAnimator {
        @Override
        public void onAddFinished(RecyclerView.ViewHolder item)
        {
            super.onAddFinished(item);
        }

        @Override
        public void onAddStarting(RecyclerView.ViewHolder item)
        {
            super.onAddStarting(item);

            // Grows the list when an add animation starts, so the new row has room.
            animateListHeight(addresses.size(), 200);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item)
        {
            super.onRemoveFinished(item);

            // Shrinks the list only after the remove animation ends, so the leaving row is not
            // clipped.
            animateListHeight(addresses.size(), 200);
        }

        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder item)
        {
            super.onRemoveStarting(item);

        }
    }

    /**
     * The search list's listener; AddressClickListener reaches the fragment and the stops
     * adapter through it.
     */
    public abstract class AddressSelectionHandler implements JourneyAddressAdapter.AddressSelectionListener {
        public final AddJourneyFragment fragment = AddJourneyFragment.this;
        public final DirectionsAdapter adapter;

        public AddressSelectionHandler(DirectionsAdapter adapter) {
            this.adapter = adapter;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap anywhere on the map closes the search panel.
        hideSearchResults(150);
    }

    /**
     * The directions handler of one drawRoute call; RouteUpdateTask compares its requestId with
     * the newest one before it draws.
     */
    public abstract class RouteHandler implements QueryHandler {
        public final AddJourneyFragment fragment = AddJourneyFragment.this;
        public final long requestId;

        public RouteHandler(long requestId) {
            this.requestId = requestId;
        }
    }

    /**
     * Does nothing until the map is ready and the fragment is attached. A single located stop
     * still gets a marker and camera framing but no directions request.
     */
    public final void drawRoute() {
        if (null == googleMap || null == getContext()) {
            return;
        }

        // Clears the previous route so the save button cannot send stale points while the new
        // request is pending.
        routeState.duration = 0;
        routeState.distance = 0;
        routeState.routePoints.clear();
        routeState.addresses.clear();
        googleMap.clear();

        // Despite their names, left and right track the min and max of lat, and top and bottom
        // track the min and max of lng. They start inverted so the first point sets all four.
        double left = 90.0;
        double right = -90.0;
        double top = 180.0;
        double bottom = -180.0;

        ArrayList<Pair<Double, Double>> routePoints = new ArrayList<>();
        boolean hasPoint = false;
        for (int i=0, size = addresses.size(); i<size; ++i) {
            JourneyAddress journeyAddress = addresses.get(i);
            if (null != journeyAddress.getCoordinates()) {
                Point point = journeyAddress.getCoordinates();
                double lat = point.b;
                double lng = point.c;
                routePoints.add(new Pair<>(lat, lng));
                left = Math.min(left, lat);
                right = Math.max(right, lat);
                top = Math.min(top, lng);
                bottom = Math.max(bottom, lng);

                // The type follows the position in addresses, not among located stops. With three
                // entries and only the last located, that one marker is drawn as the end.
                PointType type = i == 0 ? PointType.__step_start__ : i == size-1 ? PointType.__step_end__ : PointType.__step_stop__;

                // Marker labels are 1-based list positions.
                googleMap.addMarker(
                        MarkerOptionsFactory.create(getContext(), new LatLng(lat, lng), i + 1, type));

                hasPoint = true;
            }
        }

        // With no located stops the map stays cleared and the camera does not move.
        if (!hasPoint) {
            return;
        }

        final int addressCount = addresses.size();
        // Directions need at least two located stops.
        if (routePoints.size() > 1) {
            // The new id is stored before the request goes out, so any older request that answers
            // later carries a lower id.
            final long requestId = routeState.requestId +1;
            routeState.requestId = requestId;
            slideSavePanel(true);
            // The save panel slides in, showing its progress bar, while directions load.
            FleetManager.GetDirections(routePoints, new RouteHandler(requestId) {
                @Override
                public void Result(Object result) {
                    final ArrayList cachePoints = (ArrayList) result;
                    Handler handler = mainHandler;
                    // The result is handed to RouteUpdateTask on the main thread. A null handler
                    // means the fragment is destroyed.
                    if (handler != null) {
                        handler.post(new RouteUpdateTask(this, cachePoints));
                    }
                }

                @Override
                public void OnFail(int errorCode, String errorMessage) {
                    Handler handler = mainHandler;
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the panel slides back out and an error dialog is shown.
                            slideSavePanel(false);
                            ErrorDialogs.show(getContext());
                        }
                    });
                }
            });
        }

        // pad the bounding box around the markers, at least by the threshold
        double thresholdLatDelta = 0.2;
        double thresholdLngDelta = 0.2;
        // Pads the lat range by half its span and the lng range by a tenth, each at least 0.2.
        // With lat 10 to 12 and lng 20 to 21, deltaTop is 1.0 and deltaBottom is 0.1, raised to
        // 0.2, giving corners (9.0, 19.8) and (13.0, 21.2).
        double deltaTop = (right - left) * .5;
        double deltaBottom = (bottom - top) * .1;

        if (deltaTop < thresholdLatDelta) {
            deltaTop = thresholdLatDelta;
        }
        if (deltaBottom < thresholdLngDelta) {
            deltaBottom = thresholdLngDelta;
        }

        LatLng startPoint = new LatLng(left - deltaTop, top - deltaBottom);
        LatLng endPoint = new LatLng(right + deltaTop, bottom + deltaBottom);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(endPoint);
        builder.include(startPoint);

        LatLngBounds bounds = builder.build();
        // The camera is animated only when the padded bounds differ from the last ones drawn.
        if (bounds.equals(lastBounds)) {
            return;
        }
        lastBounds = bounds;

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // scroll the map so the markers are not hidden behind the directions list
                float density = getResources().getDisplayMetrics().density;
                // Rows beyond the two endpoints, capped at 2. With three stops one row is used,
                // and with two stops no scroll happens.
                int visible = Math.min(addressCount-2, 2);
                if (visible > 0) {
                    int listHeight = (int) (visible * density * 46.0F + directionsList.getPaddingBottom() + directionsList.getPaddingTop());
                    // The row height matches animateListHeight: 46 dp per row plus the list
                    // padding, converted to pixels.
                    googleMap.moveCamera(CameraUpdateFactory.scrollBy(0.0F, -listHeight));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sets the stops list height to fit up to four rows. A positive duration animates from the
     * current layout height, and zero applies it at once.
     */
    public final void animateListHeight(final int itemCount, long duration) {
        float density = getResources().getDisplayMetrics().density;

        // At density 2.0, with 2 items and 8 px padding top and bottom, the height is 2 × 2 × 46 +
        // 16 = 200 px. Five items are capped at four rows.
        final int listHeight = (int) (Math.min(itemCount, 4) * density * 46.0F + directionsList.getPaddingBottom() + directionsList.getPaddingTop());
        if (duration > 0) {

            // Each frame writes the height back through setLayoutParams so the list relayouts.
            ValueAnimator anim = ValueAnimator.ofInt(directionsList.getLayoutParams().height, listHeight);
            anim.setDuration(duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = directionsList.getLayoutParams();
                    layoutParams.height = val;
                    directionsList.setLayoutParams(layoutParams);
                }
            });
            anim.start();
        } else {
            ViewGroup.LayoutParams layoutParams = directionsList.getLayoutParams();
            layoutParams.height = listHeight;
            directionsList.setLayoutParams(layoutParams);
        }
    }

    /**
     * Debounces autocomplete: each call cancels the pending search and schedules a new one 100 ms
     * later, so only a pause in typing reaches Places.
     */
    public final void searchPlaces(final String query) {

        lastQuery = query;
        // Drops the search scheduled by the previous keystroke.
        if (null != pendingSearch) {
            mainHandler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }

        JourneyAddressAdapter adapter = (JourneyAddressAdapter) searchList.getAdapter();
        if (null == adapter) {
            return;
        }

        List<JourneyAddress> list = new ArrayList<>();
        // An empty query with a known fix shows only the current-location entry and makes no
        // Places request. With no fix, an empty query still schedules a search.
        if (query.isEmpty() && null != lastLocation) {
            list.add(new JourneyAddress(JourneyAddress.Type.__currentLocation__));
        } else {
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    // Skips the request if a newer query arrived after this one was scheduled.
                    if (query.equals(lastQuery)) {
                        FindAutocompletePredictionsRequest.Builder requestBuilder = FindAutocompletePredictionsRequest
                                .builder()
                                .setSessionToken(sessionToken)
                                .setQuery(query);

                        if (null != lastLocation) {
                            double latitude = lastLocation.getLatitude();
                            double longitude = lastLocation.getLongitude();

                            // Biases results to a box 0.2 degrees each way around the fix. A fix
                            // at (34.0, -118.0) gives corners (33.8, -118.2) and (34.2, -117.8),
                            // and the fix also serves as the distance origin.
                            RectangularBounds bounds = RectangularBounds.newInstance(
                                    new LatLng(latitude - 0.2, longitude - 0.2),
                                    new LatLng(latitude + 0.2, longitude + 0.2)
                            );
                            requestBuilder.setOrigin(new LatLng(latitude, longitude));
                            requestBuilder.setLocationBias(bounds);
                        }

                        // Each listener receives the query it was made for, along with the
                        // fragment.
                        placesClient.findAutocompletePredictions(requestBuilder.build())
                                .addOnSuccessListener(new AutocompleteSuccessListener(AddJourneyFragment.this, query))
                                .addOnFailureListener(new SearchFailureListener(AddJourneyFragment.this, query));
                    }
                    pendingSearch = null;
                }
            };
            // mainHandler must be non-null here, so this runs only between setupView and
            // onDestroy.
            mainHandler.postDelayed(pendingSearch, 100);
        }

        // The list is shown at once: the current-location entry, or empty while a delayed search
        // is pending.
        adapter.submitList(list);
    }

    /**
     * Ends editing, hides the keyboard, fades the panel out and empties the results.
     */
    public final void hideSearchResults(long duration) {
        focusedIndex = -1;
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseTTActivity) {
            ((BaseTTActivity)activity).hideKeyboard();
        }
        if (duration > 0) {
            // The fade always starts from full opacity, even if the panel was already hidden.
            searchLayout.setAlpha(1.0f);

            ValueAnimator anim = ValueAnimator.ofFloat(1, 0f);
            anim.setDuration(duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    searchLayout.setAlpha(val);

                    // The last animation frame reaches exactly 0, which is when the panel is
                    // removed from layout.
                    if (val == 0f) {
                        searchLayout.setVisibility(View.GONE);
                    }
                }
            });
            anim.start();
        } else {
            searchLayout.setAlpha(0);
            searchLayout.setVisibility(View.GONE);
        }

        JourneyAddressAdapter adapter = (JourneyAddressAdapter) searchList.getAdapter();
        if (null == adapter) {
            return;
        }
        // Clears old results so they do not flash when the panel reopens.
        adapter.submitList(new ArrayList<>());
    }

    /**
     * Puts the save panel into its loading state, then slides it in or out unless it is already in
     * place. A translation of 0 means shown, and a translation equal to its layout height means
     * hidden below.
     */
    public final void slideSavePanel(final boolean visible)
    {
        // The loading state is applied even when no slide follows, so a new route request always
        // hides the old figures.
        distanceView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        final ViewGroup.LayoutParams layoutParams = saveLayout.getLayoutParams();
        final float descHeight = layoutParams.height;
        final float translation = saveLayout.getTranslationY();
        // Already shown, so there is nothing to animate.
        if (visible && translation == 0) {
            return;
        }
        // Compared as ints, so a fractional translation left by an animation still counts as
        // hidden.
        if (!visible && (int)translation == (int)descHeight) {
            return;
        }

        // Slides between the hidden and shown offsets over one second.
        ValueAnimator anim = ValueAnimator.ofFloat(visible ? descHeight : 0, visible ? 0 : descHeight);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();

                saveLayout.setTranslationY(val);
            }
        });
        anim.start();
    }

    /**
     * Turns the my-location layer on or off to match hasLocationPermission. With permission it
     * fetches a fix, stores it, resolves its address and centres the map at zoom 11.
     */
    public final void updateMyLocation() {
        if (googleMap == null) {
            return;
        }

        try {
            if (hasLocationPermission) {
                // Enabling the layer without the runtime grant throws SecurityException, which the
                // catch below absorbs.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                locationProvider.getClient().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful()) {
                            // A successful task can still carry a null location, which is checked
                            // next.
                            lastLocation = task.getResult();
                        }
                        if (task.isSuccessful() && null != lastLocation) {
                            // The address arrives later, so lastAddress stays at its old value
                            // until onAddress runs.
                            AddressResolver.resolveAddress(getActivity(), new Point(lastLocation.getLatitude(), lastLocation.getLongitude()), new AddressResolver.AddressCallback() {
                                @Override
                                public void onAddress(String address) {
                                    lastAddress = address;
                                }

                                @Override
                                public void onNoAddress() {

                                }
                            });
                            // The camera moves at once, without waiting for the address lookup.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 11.0F));

                        } else {
                            final Exception exception = task.getException();
                            if (exception != null) {
                                exception.toString();
                            }
                        }
                    }
                });
            } else {
                // Forgetting the fix makes searchPlaces and the address handler stop offering or
                // biasing by the current location.
                lastLocation = null;
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
        catch ( SecurityException rt ) {
            rt.getMessage();
        }
    }

}
