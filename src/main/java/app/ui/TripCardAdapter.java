/*
 * Binds a list of trips to card views for a ListView. Each card gets a sized map area, dates,
 * distance, duration, tag, organization labels, scores and addresses, and getView starts the
 * lookups these need. The constructor reads the feature flags from the client config and the
 * screen metrics once, and getView uses them on every bind. getView inflates a card only when no
 * recycled view is given, and it caches the child views in a ViewHolder stored as the view's tag.
 * On reuse it compares the previous trip with the new one to decide whether the map or the cached
 * thumbnail must be reloaded. The static helpers reset a card's event overlay and draw a route on
 * a card's map controller, and startQueue guards a single background image task with an atomic
 * flag and the shared map field.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.BWScoreReportType;
import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Diag;
import com.mivaren.context.Point;

import app.common.AppConfig;
import app.common.BackgroundExecutor;
import app.common.DrawableTintUtils;
import app.common.MapOverlay;
import app.common.TypefaceCache;
import androidx.core.content.ContextCompat;
import app.format.DurationFormatter;
import app.images.ImageCache;
import app.images.ImageLoader;
import app.map.MapController;
import app.map.MapReadyCallbackWrapper;
import app.map.MapMarker;
import app.map.MapShape;
import app.map.PinMarkerOptions;
import app.map.RouteLineOptions;
import app.mapsupport.MapFactory;
import app.service.AccountManager;
import app.service.AddressResolver;
import app.service.AddressResultHandler;
import app.service.DriveScoreHandler;
import app.service.EndAddressListener;
import app.service.ListResultHandler;
import app.service.ThemeApplier;
import app.service.TripService;
import app.service.Units;
import app.ui.callbacks.BaseTTActivity;
import app.util.CollectionUtils;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Populates cards that each represent a single trip
 */

public class TripCardAdapter extends ArrayAdapter<BWTrip> {

    /**
     * Looked up from the activity's service registry once, in the constructor, and used later to
     * build the score and events result handlers.
     */
    public TripService tripService;
    /**
     * Its client config is read in the constructor for most flags, and read again on every getView
     * for the passenger-button setting.
     */
    public AccountManager configService;
    public BaseTTActivity activity;
    public ListView listView;
    /**
     * showTripDetail and showScores are false whenever the client config is null.
     */
    public boolean showTripDetail;
    /**
     * True gives each card an interactive TripMapFragment; false gives it a static thumbnail read
     * from the image cache.
     */
    public boolean inlineMap;
    public boolean showEventButtons;
    public boolean loadEvents;
    public boolean showScores;
    public boolean refreshScores;
    /**
     * Screen density factor that turns dp into pixels, e.g. 150 dp at density 2.0 gives 300 px.
     */
    public float density;
    public int maxMapHeight;
    public int defaultMapHeight;
    /**
     * Holds onDutyTimeFilter; in the constructor, a value above zero turns the event buttons off
     * and event loading on.
     */
    public long timeFilter;

    public int scrollState;
    public int scrollOffset;
    /**
     * startQueue does nothing while this is null.
     */
    public MapController map;

    public static final int NO_TAG_INDEX = 0;

    /**
     * The given list becomes the ArrayAdapter's backing list. The resource id 0 is never inflated
     * because getView inflates its own layout.
     */
    public TripCardAdapter(BaseTTActivity baseActivity, ArrayList<BWTrip> tripList, ListView listView, boolean showMaps, boolean scoreRefresh, long onDutyTimeFilter) {
        super(baseActivity.getApplicationContext(), 0, tripList);
        final Context context = baseActivity.getApplicationContext();
        // Both services are fetched by registry number and cast, so a registry entry of another
        // type fails here with ClassCastException.
        tripService = (TripService)baseActivity.getServiceRegistry().getService(16);

        configService = (AccountManager)baseActivity.getServiceRegistry().getService(23);

        activity = baseActivity;
        this.listView = listView;
        // getClientConfig may return null, so every config-driven flag below checks for it first.
        BWClientConfig clientConfig = configService.getClientConfig();
        this.showTripDetail = (clientConfig != null) && (clientConfig.showTripDetail());
        this.inlineMap = showMaps;

        // Show trip events if flag on backend and showing in list
        //   Except for On Duty screen filtered by time during a Drive
        this.showEventButtons =
                showMaps &&
                    (clientConfig != null) && (clientConfig.showTripEvents()) &&
                    (onDutyTimeFilter <= 0); // Don't show events for On Duty during a Drive
        // Unlike the buttons, event loading is forced on by a positive time filter, even without
        // maps or the config flag. Example: showMaps false with filter 60000 gives
        // showEventButtons false and loadEvents true. showMaps true with events enabled and filter
        // 0 gives both true.
        this.loadEvents =
                (showMaps && (clientConfig != null) && (clientConfig.showTripEvents())) ||
                (onDutyTimeFilter > 0); // Show map events for On Duty during a Drive
        final boolean disableMaps = !AppConfig.isDebugEnabled(context) && !((BWApplication) baseActivity.getApplication()).debugUnlocked;

        // Whether scores show depends only on the config; refreshScores decides whether getView
        // also requests fresh values.
        this.showScores = (clientConfig != null) && (clientConfig.showTripScore());
        this.refreshScores = scoreRefresh;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.density = displayMetrics.density;
        // Half the screen height in pixels, e.g. 960 for a 1920 px tall screen. updateCardLayout
        // uses it when the list's parent is not taller than this.
        this.maxMapHeight = Math.round(displayMetrics.heightPixels * 0.5f);
        // 150 dp in pixels, which is the map height whenever inlineMap is false.
        this.defaultMapHeight = Math.round(150 * density);
        this.timeFilter = onDutyTimeFilter;
    }

    /**
     * Pairs a trip with the callback that should receive its bitmap; pendingQueue holds these.
     */
    public class TripRequest {

        public BWTrip trip;
        public TripCallback callback;

        public TripRequest(BWTrip trip, TripCallback callback) {
            this.trip = trip;
            this.callback = callback;
        }
    }

    /**
     * Receives the bitmap produced for a queued TripRequest.
     */
    public interface TripCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Bounded to 10 entries. On a LinkedBlockingDeque, offer returns false and add throws
     * IllegalStateException when it is full, while put blocks until space frees.
     */
    public final LinkedBlockingDeque<TripRequest> pendingQueue = new LinkedBlockingDeque<>(10);

    /**
     * Set by startQueue so that only one MapImageLoadTask is submitted at a time.
     */
    public final AtomicBoolean queueRunning = new AtomicBoolean(false);

    /**
     * Caches one card's child views and the trip currently bound to it. Recycled views skip
     * findViewById, and getView can tell whether the trip changed.
     */
    public class ViewHolder {
        public BWTrip trip;
        public TextView distanceText, timeText, monthText, dayText, startTimeText, endTimeText, startAddressText, endAddressText, visibleToText, onDutyText, tagText;
        public RelativeLayout sampleDriveLayout;
        public ImageView mapImage;
        public LinearLayout mapView;
        public ImageButton tagTripButton;
        public ImageButton debugReportButton;
        public Button stopMonitoringButton;
        /**
         * Set when the events request is sent for this card and reset by bindTripMap. It keeps
         * getView from requesting events again on every rebind.
         */
        public boolean overlayAdded;
        public int mapIndexA;
        public int mapIndexB;
        public MapController mapController;
        public MapOverlay mapOverlay;
        /**
         * Per-category shape lists for the events on this card's map, all emptied together by
         * clearShapes.
         */
        public ArrayList<MapShape> accelPolylines = new ArrayList<>();
        public ArrayList<MapShape> brakePolylines = new ArrayList<>();
        public ArrayList<MapShape> turnPolylines = new ArrayList<>();
        public ArrayList<MapShape> speedPolylines = new ArrayList<>();
        public ArrayList<MapShape> phonePolylines = new ArrayList<>();
        public ArrayList<MapMarker> eventMarkers = new ArrayList<>();
        public LinearLayout mainLayout, headerLayout;
        public RelativeLayout mapLayout;
        public LinearLayout scoreLayout, eventsLayout, footerLayout;
        public LinearLayout accelLayout, brakeLayout, turnLayout, speedLayout, phoneLayout;
        public ImageView accelImage, brakeImage, turnImage, speedImage, phoneImage;
        public TextView scoreMainText, scoreSub1Text, scoreSub2Text, accelText, brakeText, turnText, speedText, phoneText;
        public ImageButton playButton;

        /**
         * Only empties the lists, so the shapes stay on the map; clearOverlays removes them from
         * the map first, while bindTripMap calls this variant.
         */
        public void clearShapes() {
            accelPolylines.clear();
            brakePolylines.clear();
            turnPolylines.clear();
            speedPolylines.clear();
            phonePolylines.clear();
            eventMarkers.clear();
        }

        /**
         * Takes the event pins and lines off the map, then empties the lists.
         */
        public void clearOverlays() {
            // The map objects are removed before clearShapes runs, because once the lists are
            // emptied nothing refers to them any more.
            for (ArrayList<MapShape> pins : new ArrayList[] {accelPolylines, brakePolylines, turnPolylines, speedPolylines, phonePolylines}) {
                for (MapShape pin : pins) pin.marker.remove();
            }
            for (MapMarker line : eventMarkers) line.polyline.remove();
            clearShapes();
        }
    }

    /**
     * Sizes a card so that its header, footer and any visible score and events rows fit around a
     * map area. All row heights come from layout params, so these rows need explicit pixel heights
     * for the sum to hold.
     */
    public final void updateCardLayout(ViewHolder viewHolder) {
        int footerHeight = viewHolder.headerLayout.getLayoutParams().height + viewHolder.footerLayout.getLayoutParams().height;

        // Only make room for scores when shown
        if (showScores && viewHolder.trip.getScoreMain() > 0) {
            footerHeight += viewHolder.scoreLayout.getLayoutParams().height;
            viewHolder.scoreLayout.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.scoreLayout.setVisibility(View.GONE);
        }

        // Only make room for events when shown
        if (showEventButtons) {
            footerHeight += viewHolder.eventsLayout.getLayoutParams().height;
            viewHolder.eventsLayout.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.eventsLayout.setVisibility(View.GONE);
        }

        int mapHeight = defaultMapHeight;
        // Example: with a parent of 1800 px, maxMapHeight 960, footerHeight 400 and density 2, the
        // map gets 1800 - 400 - 10 = 1390. A parent of 800 px is not above 960, so the map gets
        // 960. A parent not yet laid out reports 0 and also gets maxMapHeight.
        if (inlineMap) {
            // Fill the list's parent, or use the maximum map height
            int parentHeight = ((View)listView.getParent()).getHeight();
            mapHeight = (parentHeight > this.maxMapHeight ?
                    parentHeight - footerHeight - (int) (5 * this.density) :
                    this.maxMapHeight);
        }

        // Card height is the rows plus the map. setLayoutParams is called again with the same
        // mutated object so the view requests a new layout.
        viewHolder.mainLayout.getLayoutParams().height = footerHeight + mapHeight;
        viewHolder.mainLayout.setLayoutParams(viewHolder.mainLayout.getLayoutParams());

        viewHolder.mapLayout.getLayoutParams().height = mapHeight;
        viewHolder.mapLayout.setLayoutParams(viewHolder.mapLayout.getLayoutParams());
    }

    /**
     * Called by the ListView for each visible row. It builds or reuses a card, then rebinds every
     * field, because a recycled card still shows its previous trip.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Get the data item for this position
        BWTrip trip = getItem(position);
        ViewHolder viewHolder;
        View cardView;

        // View lookup cache stored in tag
        if (convertView == null) {

            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot false lets the ListView attach the row itself, while the parent still
            // supplies the layout params.
            cardView = inflater.inflate(R.layout.fragment_trip_card, parent, false);

            viewHolder = new ViewHolder();

            // Customize view
            viewHolder.distanceText = (TextView)cardView.findViewById(R.id.distance_text_view);
            viewHolder.timeText = (TextView)cardView.findViewById(R.id.time_text_view);
            viewHolder.monthText = (TextView)cardView.findViewById(R.id.month_text_view);
            viewHolder.dayText = (TextView)cardView.findViewById(R.id.day_text_view);
            viewHolder.startTimeText = (TextView)cardView.findViewById(R.id.start_time);
            viewHolder.endTimeText = (TextView)cardView.findViewById(R.id.end_time);
            viewHolder.startAddressText = (TextView)cardView.findViewById(R.id.start_address);
            viewHolder.endAddressText = (TextView)cardView.findViewById(R.id.end_address);
            viewHolder.visibleToText = (TextView)cardView.findViewById(R.id.text_view_visible_to);
            viewHolder.onDutyText = (TextView)cardView.findViewById(R.id.text_view_on_duty);
            viewHolder.tagText = (TextView)cardView.findViewById(R.id.text_view_tag);
            viewHolder.sampleDriveLayout = (RelativeLayout)cardView.findViewById(R.id.sample_drive_layout);
            viewHolder.mapImage = (ImageView)cardView.findViewById(R.id.map_image);
            viewHolder.mapView = (LinearLayout)cardView.findViewById(R.id.map_view);
            viewHolder.tagTripButton = (ImageButton)cardView.findViewById(R.id.tag_trip_button);
            viewHolder.debugReportButton = (ImageButton)cardView.findViewById(R.id.id_debug_report_button);
            viewHolder.stopMonitoringButton = (Button)cardView.findViewById(R.id.id_stop_monitoring_button);

            viewHolder.playButton = (ImageButton)cardView.findViewById(R.id.play_button);
            // The play icon is tinted once per inflated card, and reused cards keep it.
            Drawable playBackground = DrawableTintUtils.tintDrawable(ContextCompat.getDrawable(activity, R.drawable.play_pause), ContextCompat.getColor(activity, R.color.accent1));
            viewHolder.playButton.setImageDrawable(playBackground);

            // Set theme for the stop monitoring button
            ThemeApplier themeApplier = (ThemeApplier)activity.getServiceRegistry().getService(29);
            // The ThemeApplier from the registry styles the stop button once, when the card is
            // created.
            themeApplier.styleButton(viewHolder.stopMonitoringButton);

            // The regular face is used for all card text except the start and end times, which use
            // bold.
            Typeface lightTypeface = TypefaceCache.getTypeface(activity, "fonts/Lato-Regular.ttf");
            Typeface boldTypeface = TypefaceCache.getTypeface(activity, "fonts/Lato-Bold.ttf");

            viewHolder.distanceText.setTypeface(lightTypeface);
            viewHolder.timeText.setTypeface(lightTypeface);
            viewHolder.monthText.setTypeface(lightTypeface);
            viewHolder.dayText.setTypeface(lightTypeface);
            viewHolder.startTimeText.setTypeface(boldTypeface);
            viewHolder.endTimeText.setTypeface(boldTypeface);
            viewHolder.startAddressText.setTypeface(lightTypeface);
            viewHolder.endAddressText.setTypeface(lightTypeface);
            viewHolder.visibleToText.setTypeface(lightTypeface);
            viewHolder.onDutyText.setTypeface(lightTypeface);
            viewHolder.tagText.setTypeface(lightTypeface);

            // Cache the viewHolder object inside the fresh view
            cardView.setTag(viewHolder);

            viewHolder.mainLayout = (LinearLayout)cardView.findViewById(R.id.main_layout);
            viewHolder.headerLayout = (LinearLayout)cardView.findViewById(R.id.header_layout);
            viewHolder.mapLayout = (RelativeLayout)cardView.findViewById(R.id.map_layout);
            viewHolder.scoreLayout = (LinearLayout)cardView.findViewById(R.id.score_layout);
            viewHolder.eventsLayout = (LinearLayout)cardView.findViewById(R.id.events_layout);
            viewHolder.footerLayout = (LinearLayout)cardView.findViewById(R.id.footer_layout);
            viewHolder.scoreMainText = (TextView)cardView.findViewById(R.id.score_main_text);
            viewHolder.scoreSub1Text = (TextView)cardView.findViewById(R.id.score_sub1_text);
            viewHolder.scoreSub2Text = (TextView)cardView.findViewById(R.id.score_sub2_text);

            TextView scoreMainTitle = (TextView)cardView.findViewById(R.id.score_main_title);
            TextView scoreSub1Title = (TextView)cardView.findViewById(R.id.score_sub1_title);
            TextView scoreSub2Title = (TextView)cardView.findViewById(R.id.score_sub2_title);

            Context context = getContext();
            // Score titles always use the DEFAULT report type, so they are set once per inflated
            // card and never changed on rebind.
            BWScoreReportType reportType = BWScoreReportType.DEFAULT;
            scoreMainTitle.setText(BWScoreReport.getScoreMainName(context, reportType));
            scoreSub1Title.setText(BWScoreReport.getScoreSub1Name(context, reportType));
            scoreSub2Title.setText(BWScoreReport.getScoreSub2Name(context, reportType));

            // Set font styles on static score elements
            scoreMainTitle.setTypeface(lightTypeface);
            scoreSub1Title.setTypeface(lightTypeface);
            scoreSub2Title.setTypeface(lightTypeface);
            viewHolder.scoreMainText.setTypeface(lightTypeface);
            viewHolder.scoreSub1Text.setTypeface(lightTypeface);
            viewHolder.scoreSub2Text.setTypeface(lightTypeface);

            viewHolder.accelLayout = (LinearLayout)cardView.findViewById(R.id.layout_accel);
            viewHolder.brakeLayout = (LinearLayout)cardView.findViewById(R.id.layout_brake);
            viewHolder.turnLayout = (LinearLayout)cardView.findViewById(R.id.layout_turn);
            viewHolder.speedLayout = (LinearLayout)cardView.findViewById(R.id.layout_speed);
            viewHolder.phoneLayout = (LinearLayout)cardView.findViewById(R.id.layout_phone);

            viewHolder.accelImage = (ImageView)cardView.findViewById(R.id.image_accel);
            viewHolder.brakeImage = (ImageView)cardView.findViewById(R.id.image_brake);
            viewHolder.turnImage = (ImageView)cardView.findViewById(R.id.image_turn);
            viewHolder.speedImage = (ImageView)cardView.findViewById(R.id.image_speed);
            viewHolder.phoneImage = (ImageView)cardView.findViewById(R.id.image_phone);

            viewHolder.accelText = (TextView)cardView.findViewById(R.id.text_accel);
            viewHolder.brakeText = (TextView)cardView.findViewById(R.id.text_brake);
            viewHolder.turnText = (TextView)cardView.findViewById(R.id.text_turn);
            viewHolder.speedText = (TextView)cardView.findViewById(R.id.text_speed);
            viewHolder.phoneText = (TextView)cardView.findViewById(R.id.text_phone);

            // Set font styles on event elements
            viewHolder.accelText.setTypeface(lightTypeface);
            viewHolder.brakeText.setTypeface(lightTypeface);
            viewHolder.turnText.setTypeface(lightTypeface);
            viewHolder.speedText.setTypeface(lightTypeface);
            viewHolder.phoneText.setTypeface(lightTypeface);

            // Colors for when not selected
            viewHolder.accelText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            viewHolder.brakeText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            viewHolder.turnText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            viewHolder.speedText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            viewHolder.phoneText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));

            // ColorStateList picks the first state set that matches. The selected state must
            // therefore come before the empty set, which matches every state. Views using this
            // list show accent1 while selected and dark_gray otherwise.
            final ColorStateList tintList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{},
                    },
                    new int[] {
                            ContextCompat.getColor(activity, R.color.accent1),
                            ContextCompat.getColor(activity, R.color.dark_gray)
                    }
            );

            Drawable d = DrawableTintUtils.tintDrawableWithList(ContextCompat.getDrawable(activity, R.drawable.event_accel), tintList);
            viewHolder.accelImage.setImageDrawable(d);
            d = DrawableTintUtils.tintDrawableWithList(ContextCompat.getDrawable(activity, R.drawable.event_brake), tintList);
            viewHolder.brakeImage.setImageDrawable(d);
            d = DrawableTintUtils.tintDrawableWithList(ContextCompat.getDrawable(activity, R.drawable.event_turn_right), tintList);
            viewHolder.turnImage.setImageDrawable(d);
            d = DrawableTintUtils.tintDrawableWithList(ContextCompat.getDrawable(activity, R.drawable.event_speed), tintList);
            viewHolder.speedImage.setImageDrawable(d);
            d = DrawableTintUtils.tintDrawableWithList(ContextCompat.getDrawable(activity, R.drawable.event_phone), tintList);
            viewHolder.phoneImage.setImageDrawable(d);

            // Replaces the plain dark_gray colors set above with the state-aware list.
            viewHolder.accelText.setTextColor(tintList);
            viewHolder.brakeText.setTextColor(tintList);
            viewHolder.turnText.setTextColor(tintList);
            viewHolder.speedText.setTextColor(tintList);
            viewHolder.phoneText.setTextColor(tintList);

            // Inline map with route and events?
            if (inlineMap) {

                // Inline map fragment
                final TripMapFragment mapFragment = new TripMapFragment();

                // A new TripMapFragment is created for every inflated card, so the number of map
                // fragments follows the number of card views the ListView creates, not the number
                // of trips.
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Add the map fragment and run the transaction right away
                transaction.add(0, mapFragment);
                transaction.commit();
                // Container id 0 adds the fragment without placing its view in any layout.
                // Executing the transaction now creates that view synchronously, so getView()
                // below returns it and it can be attached to the card by hand.
                activity.getSupportFragmentManager().executePendingTransactions();

                // Delegate touch events
                mapFragment.callback = new DelegatingListener(this);

                // Get notified once the Map is ready
                mapFragment.getMapAsync(new TripMapCallback(this, mapFragment, viewHolder, trip));

                // The fragment's view goes into this card's mapView, so it is recycled along with
                // the card.
                View mapView = mapFragment.getView();
                viewHolder.mapView.addView(mapView);

                // Start with no image (hidden), show map after 'ready'
                viewHolder.mapImage.setVisibility(View.GONE);
                viewHolder.mapView.setVisibility(View.VISIBLE);

                // On click toggle between play vs pause
                viewHolder.playButton.setOnClickListener(new ToggleClickListener(this, viewHolder));
            }
            else {
                // Show static image, no playback
                viewHolder.mapImage.setVisibility(View.VISIBLE);
                viewHolder.mapView.setVisibility(View.GONE);
                viewHolder.playButton.setVisibility(View.GONE);
            }

            // Trip Detail
            if (showTripDetail) {
                // Only cards created while showTripDetail is on get a map click listener. The flag
                // is fixed at construction, so this holds for every card from this adapter.
                viewHolder.mapLayout.setOnClickListener(new MapClickListener(this, viewHolder));
            }

            // Set the view's Monitor button listener
            viewHolder.stopMonitoringButton.setOnClickListener(new StopClickListener(this, viewHolder, viewHolder.stopMonitoringButton));

            // Set debug report button to invisible
            viewHolder.debugReportButton.setVisibility(View.GONE);

            // Set trip tag listener
            viewHolder.tagTripButton.setOnClickListener(new TripTagMenuClickListener(this, viewHolder));

            // Set the view's event button listeners
            if (showEventButtons) {
                // The five event rows get listeners only when event buttons are shown; in the
                // other case updateCardLayout hides the whole row.
                viewHolder.accelLayout.setOnClickListener(new SelectAllClickListener(this, viewHolder));
                viewHolder.brakeLayout.setOnClickListener(new ToggleSelectionListener(this, viewHolder));
                viewHolder.turnLayout.setOnClickListener(new ToggleSecondarySelectionListener(this, viewHolder));
                viewHolder.speedLayout.setOnClickListener(new RowSelectClickListener(this, viewHolder));
                viewHolder.phoneLayout.setOnClickListener(new ExpandClickListener(this, viewHolder));
            }
        }
        else {
            // Re-use existing view
            cardView = convertView;
            // A recycled view carries the holder that was set as its tag when it was inflated.
            viewHolder = (ViewHolder) cardView.getTag();
        }

        // Example: a card last bound to trip A with 120 map points, now given trip A with 135
        // points, needs a reload. The same id and the same point count skip the reload, and a
        // fresh holder with no trip always loads. Ids are compared as strings.
        boolean loadNeeded = false;

        if (((TripCardAdapter.ViewHolder)viewHolder).trip != null) {

            // Something changed, force reload of trip image
            if (!((TripCardAdapter.ViewHolder)viewHolder).trip.getId().toString().equals(trip.getId().toString())) {
                loadNeeded = true;
            }
            else if (((TripCardAdapter.ViewHolder)viewHolder).trip.getMapPoints().size() != trip.getMapPoints().size()) {
                loadNeeded = true;
            }
        }
        else {
            loadNeeded = true;
        }

        ((TripCardAdapter.ViewHolder)viewHolder).trip = trip;

        // The trip must be stored in the holder before sizing, because updateCardLayout reads its
        // main score.
        updateCardLayout(viewHolder);

        // Get the trip date to display
        Calendar calendar = Calendar.getInstance();
        // monthText gets the abbreviated weekday, and dayText gets the abbreviated month and day
        // without the year; both come from the start time in milliseconds.
        calendar.setTimeZone(trip.getStartTimeZone());
        calendar.setTimeInMillis(trip.getStartTime());

        ((TripCardAdapter.ViewHolder)viewHolder).monthText.setText(DateUtils.formatDateTime(activity, calendar.getTimeInMillis(), DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY));
        ((TripCardAdapter.ViewHolder)viewHolder).dayText.setText(DateUtils.formatDateTime(activity, calendar.getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));

        // Set the view's monitor button state = visible, activated, clickable
        Button stopMonitoringButton = viewHolder.stopMonitoringButton;

        // Is the trip currently active?
        if (trip.getManualMonitoring()) {

            // Enable the button
            stopMonitoringButton.setVisibility(View.VISIBLE);
            // Manual-monitoring trips show an active, clickable stop button. Every other trip
            // hides it and clears both states, so a recycled card never keeps the previous trip's
            // button.
            stopMonitoringButton.setActivated(true);
            stopMonitoringButton.setClickable(true);
        }
        else {
            // Trip is finished
            stopMonitoringButton.setVisibility(View.GONE);
            stopMonitoringButton.setActivated(false);
            stopMonitoringButton.setClickable(false);
        }

        // Set trip distance and duration
        viewHolder.distanceText.setText(Units.formatDistance(getContext(), trip.getDistanceMeters()));
        // Duration is end minus start in milliseconds, e.g. 09:00:00 to 09:25:30 gives 1,530,000
        // ms.
        long duration = trip.getEndTime() - trip.getStartTime();
        viewHolder.timeText.setText(DurationFormatter.formatDuration(activity, duration));

        /*
        ** Trip was auto-added to account as  "sample drive"
        */
        {
            // Dummy trips show the sample banner in front and keep the tag label's space with
            // INVISIBLE. Real trips do the reverse and bring the tag label forward.
            BWTrip t = ((TripCardAdapter.ViewHolder)viewHolder).trip;
            RelativeLayout r = ((TripCardAdapter.ViewHolder)viewHolder).sampleDriveLayout;
            TextView tag = ((TripCardAdapter.ViewHolder)viewHolder).tagText;

            if (t.getIsDummy()) {

                // Ensure showing banner
                r.setVisibility(View.VISIBLE);
                r.bringToFront();
                tag.setVisibility(View.INVISIBLE);
            }
            else {
                r.setVisibility(View.INVISIBLE);
                tag.setVisibility(View.VISIBLE);
                tag.bringToFront();
            }
        }

        /*
        ** Set Tag label
        */
        viewHolder.tagText.setText(viewHolder.trip.getTagDisplayable(activity));

        /*
        ** Set organization labels
        */
        {
            // Both labels are brought to the front on every bind, whichever branch runs below.
            BWTrip t = ((TripCardAdapter.ViewHolder)viewHolder).trip;

            TextView visible = ((TripCardAdapter.ViewHolder)viewHolder).visibleToText;
            visible.bringToFront();

            TextView onDuty = ((TripCardAdapter.ViewHolder)viewHolder).onDutyText;
            onDuty.bringToFront();

            ArrayList<BWOrganization> orgs = t.getOrganizations();

            // Example: organizations A and B give the visible_to text followed by A | B. The
            // separator is skipped after the last name, so a single organization gets none.
            if (orgs.size() != 0) {
                StringBuilder orgText = new StringBuilder(activity.getResources().getString(R.string.visible_to));
                for (int i = 0; i < orgs.size(); i++) {
                    BWOrganization org = orgs.get(i);
                    orgText.append(org.getName());

                    // Add separator '|' between organization names
                    if (!(i == orgs.size() - 1)) {
                        orgText.append(" | ");
                    }
                }
                visible.setVisibility(View.VISIBLE);
                visible.setText(orgText.toString());

                // Org trips are always on duty
                onDuty.setVisibility(View.VISIBLE);
                onDuty.setText(activity.getResources().getString(R.string.on_duty));
            }
            else if (t.getTripCategoryId().equals("ONDUTY")) {

                // A trip with no organizations but category ONDUTY hides both labels and keeps
                // their space.
                visible.setVisibility(View.INVISIBLE);
                onDuty.setVisibility(View.INVISIBLE);
            }
            else {
                // Personal trip, show status
                visible.setVisibility(View.VISIBLE);
                visible.setText(activity.getResources().getString(R.string.visible_to_me));
                onDuty.setVisibility(View.VISIBLE);
                onDuty.setText(activity.getResources().getString(R.string.off_duty));
            }
        }

        // Layout for static image? Or interactive map?
        if (loadNeeded) {
            // Interactive map
            if (inlineMap) {

                // See if this is 'ready' yet..
                activity.runOnUi(new ProgressRunnable(this, viewHolder));
            }
            else {
                // Using a static image cached...
                ImageView mapImageView = viewHolder.mapImage;
                // Clears the bitmap left from the card's previous trip before the lookup reports
                // back.
                mapImageView.setImageBitmap(null);

                // Image callback triggered after load success or fail
                TripThumbnailLoader tripCompleted = new TripThumbnailLoader(this, trip, viewHolder, mapImageView);

                // Here the ImageLoader only carries the cache, the callback and the activity. The
                // bitmap is read straight from the cache, and nothing is fetched when it is
                // missing.
                ImageLoader imageLoader = new ImageLoader(ImageCache.getInstance(activity.getApplicationContext()), tripCompleted, activity);

                // Look up the cached image and report the result on the UI thread
                String mapImageUrlString = trip.smallMapImageCacheKey();
                // With no activity nothing is posted, and the image stays empty. A cache hit posts
                // Loaded with the bitmap and a miss posts LoadFailed, both through runOnUi, so
                // TripThumbnailLoader runs on the UI thread.
                if (imageLoader.activity != null) {
                    Bitmap bitmap = imageLoader.cache.getBitmap(mapImageUrlString);
                    if (bitmap != null) {
                        imageLoader.activity.runOnUi(new ImageLoader.Loaded(imageLoader, bitmap));
                    }
                    else {
                        imageLoader.activity.runOnUi(new ImageLoader.LoadFailed(imageLoader, "Unable to fetch image - not in cache"));
                    }
                }
            }
        }

        // The scores fragment may not always be visible depending on client config settings
        BWTrip trip1 = ((ViewHolder)viewHolder).trip;

        // Scores are written from the trip as plain integers on each bind. updateCardLayout has
        // already hidden the row if the main score is not positive.
        if (showScores) {
            viewHolder.scoreMainText.setText(String.valueOf(trip1.getScoreMain()));
            viewHolder.scoreSub1Text.setText(String.valueOf(trip1.getScoreSub1()));
            viewHolder.scoreSub2Text.setText(String.valueOf(trip1.getScoreSub2()));

            // Update score?
            if (refreshScores) {

                // Get Score Callback
                UUID tripId = trip1.getId();
                TripCompletionListener scoreListener = new TripCompletionListener(this, trip1, viewHolder);
                Diag.d("TripService", "refreshTripScore");
                DriveScoreHandler reportHandler = new DriveScoreHandler(tripService, tripId, scoreListener);
                ActivityManager.GetTripScore(tripId, reportHandler);
            }
        }

        // overlayAdded limits this to one events request per card until bindTripMap resets the
        // flag.
        if (loadEvents && !viewHolder.overlayAdded) {

            // Load trip events
            viewHolder.overlayAdded = true;
            BWTrip trip2 = viewHolder.trip;
            // The fully qualified name picks the top-level app.ui.TripCallback class, because
            // inside this adapter the simple name resolves to the nested TripCallback interface.
            app.ui.TripCallback eventsCallback = new app.ui.TripCallback(this, trip2, viewHolder);
            ActivityManager.GetTripTelematicsEvents(trip2.getId().toString(), new ListResultHandler(tripService, eventsCallback));
        }

        // Get the trip start and end time to display
        Calendar cal = Calendar.getInstance();
        // One calendar is reused for start and then end, and each is shown as a time of day only.
        cal.setTimeZone(trip.getStartTimeZone());
        cal.setTimeInMillis(trip.getStartTime());
        viewHolder.startTimeText.setText(DateUtils.formatDateTime(activity, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        cal.setTimeZone(trip.getEndTimeZone());
        cal.setTimeInMillis(trip.getEndTime());
        viewHolder.endTimeText.setText(DateUtils.formatDateTime(activity, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));

        // Start/end address: display previously fetched lookup, or perform it now
        String loadingText = activity.getResources().getString(R.string.loading);
        final BaseTTActivity baseTTActivity = activity;
        // AddressBinder receives both addresses: the start address goes through updateSecondLabel
        // and the end address through updateFirstLabel.
        AddressBinder tripLabelCallback = new AddressBinder(this, trip, viewHolder, loadingText);

        // A stored address is shown directly. Otherwise the loading text is shown and a lookup
        // starts on the first map point, or on null when the trip has no points.
        if (trip.hasStartAdd()) {
            tripLabelCallback.updateSecondLabel(trip.getStartAddress());
        }
        else {
            tripLabelCallback.updateSecondLabel(loadingText);
            AddressResolver.resolveAddress(baseTTActivity, (trip.getMapPoints().size() > 0) ? trip.getMapPoints().get(0) : null, new AddressResultHandler(tripLabelCallback));
        }

        if (trip.hasEndAdd()) {
            tripLabelCallback.updateFirstLabel(trip.getEndAddress());
        }
        else {
            tripLabelCallback.updateFirstLabel(loadingText);
            // The end lookup uses the last map point, and EndAddressListener sends its result back
            // to the same binder.
            AddressResolver.resolveAddress(baseTTActivity, (trip.getMapPoints().size() > 0) ? trip.getMapPoints().get(trip.getMapPoints().size()-1) : null, new EndAddressListener(tripLabelCallback));
        }

        // Check if the config option to show the passenger button.
        ImageButton tagTripButton = viewHolder.tagTripButton;

        // Read on every bind; a null config counts as the passenger button being off, which hides
        // the tag button.
        BWClientConfig clientConfig = this.configService.getClientConfig();
        boolean showPassengerButton = (clientConfig != null) && clientConfig.showPassengerButton();

        // Hide the tag button if the trip is a dummy trip or the client has not enabled the passenger button.
        if (trip.getIsDummy() || !showPassengerButton) {
            tagTripButton.setVisibility(View.GONE);
        }
        else {
            tagTripButton.bringToFront();
            tagTripButton.setVisibility(View.VISIBLE);
        }

        // Set the Tag button image
        BWTrip tripForTagCheck = viewHolder.trip;
        ImageButton tagButton = viewHolder.tagTripButton;

        int resId;
        
        // Unknown tags fall back to the driver icon, the same as DRIVER. Example: tag WATER picks
        // trip_tag_water.
        switch(tripForTagCheck.getTag()) {
            case "PUBLIC_TRANSPORT":
                resId = R.drawable.trip_tag_public_transportation;
                break;
            case "WATER":
                resId = R.drawable.trip_tag_water;
                break;
            case "OTHER":
                resId = R.drawable.trip_tag_other;
                break;
            case "DRIVER":
                resId = R.drawable.trip_tag_driver;
                break;
            case "PASSENGER":
                resId = R.drawable.trip_tag_passenger;
                break;
            default:
                resId = R.drawable.trip_tag_driver;
                break;
        }

        Drawable d = ContextCompat.getDrawable(activity, resId);
        tagButton.setImageDrawable(d);

    // Return the completed view to render on screen
    return cardView;
    }

    /**
     * Clears the given map. When the trip has at least one point, it draws start and end pins and
     * a route line, then moves the camera. A null map does nothing, and a trip with no points
     * leaves the map cleared.
     */
    public static void drawTripRoute(TripCardAdapter adapter, MapController map, int mapWidth, int mapHeight, int padding, BWTrip trip) {
        if (map != null) {
            map.clear();

            // Convert map points to LatLng
            List<LatLng> routePoints = CollectionUtils.toLatLngList(trip.getMapPoints());
            // With a single point, the start and end pins land on the same spot.
            if (!routePoints.isEmpty()) {
                LatLng startPoint = routePoints.get(0);
                LatLng endPoint = routePoints.get(routePoints.size() - 1);

                // Show the trip start pin-drop
                int startIconResource = R.drawable.origin_pin_icon;

                PinMarkerOptions startMarkerOptions = new PinMarkerOptions();
                startMarkerOptions.position(startPoint);
                startMarkerOptions.icon = (MapFactory.iconFromResource(startIconResource));
                map.addMarker(startMarkerOptions);


                // Show the trip end pin-drop
                int endIconResource = R.drawable.destination_pin_icon;

                PinMarkerOptions endMarkerOptions = new PinMarkerOptions();
                endMarkerOptions.position(endPoint);
                endMarkerOptions.icon = (MapFactory.iconFromResource(endIconResource));
                map.addMarker(endMarkerOptions);

                // Show the trip route
                RouteLineOptions routeLineOptions = new RouteLineOptions();
                routeLineOptions.addAll(routePoints);
                routeLineOptions.width = (7);
                // The line color is resolved through the adapter's activity, so this static helper
                // still needs a live adapter.
                routeLineOptions.color = (ContextCompat.getColor(adapter.activity, R.color.primary1));
                map.addPolyline(routeLineOptions);

                // The camera uses the trip's stored south-west and north-east corners, not bounds
                // computed from the route points.
                Point southWest = new Point(trip.getSouthWestLat(), trip.getSouthWestLng());
                LatLng southwest = new LatLng(southWest.Latitude(), southWest.Longitude());

                Point northEast = new Point(trip.getNorthEastLat(), trip.getNorthEastLng());
                LatLng northeast = new LatLng(northEast.Latitude(), northEast.Longitude());

                // Builder.build needs at least one included point. Both corners are included, so
                // the bounds always build.
                LatLngBounds.Builder tripBounds = new LatLngBounds.Builder();
                tripBounds.include(southwest);
                tripBounds.include(northeast);

                // Frames those bounds within mapWidth by mapHeight, inset by padding.
                map.moveCamera(MapFactory.boundsUpdate(tripBounds.build(), mapWidth, mapHeight, padding));
            }
        }
    }

    /**
     * Prepares a card's map for a new binding. Events state is reset first, so getView will
     * request events again. If the card has a map controller, a new map callback and a new
     * MapOverlay for the trip at this position replace the old ones.
     */
    public static void bindTripMap(TripCardAdapter cardAdapter, ViewHolder viewHolder, int position) {

        // Reset the card's event state
        viewHolder.overlayAdded = false;
        // Only the lists are emptied, so shapes already drawn stay on the map.
        viewHolder.clearShapes();

        MapController map = viewHolder.mapController;

        if (map != null) {

            // Map is ready
            MapReadyCallbackWrapper callbackWithImplicitAdapter = new MapReadyCallbackWrapper(new MapCallbackAdapter(cardAdapter.activity));
            try {
                // setMapCallback declares RemoteException, which is rethrown unchecked as
                // RuntimeRemoteException.
                map.delegate.setMapCallback(callbackWithImplicitAdapter);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            // Remove any existing overlay
            MapOverlay existingOverlay = viewHolder.mapOverlay;
            // An overlay is removed only while it is active; an inactive one is simply replaced.
            if (existingOverlay != null && existingOverlay.isActive()) {
                existingOverlay.remove();
            }

            // Reads the holder's trip, so a trip must already be bound to this card.
            viewHolder.mapOverlay = new MapOverlay(viewHolder.mapController, position, viewHolder.trip.getMapPoints());
        }
    }

    /**
     * Submits the background image task when the shared map exists and no task is running.
     */
    public final void startQueue() {

        // Map not ready yet..
        if (map == null) {
            return;
        }

        // Only run one at a time..
        if (!queueRunning.compareAndSet(false, true)) {
            return;
        }

        BackgroundExecutor.execute(new MapImageLoadTask(this));
    }
}
