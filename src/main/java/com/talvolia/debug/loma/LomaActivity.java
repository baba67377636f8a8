/*
 * Shows a debug screen listing recorded locations under a map fragment, each entry labelled with
 * its distance from the entry before it. Locations arrive two ways: paged queries to
 * LocationManager, started on resume and by the Load more button, and live updates through
 * locationListener while the activity is resumed. Both paths feed upsertLocation, which keeps the
 * shared locations list free of duplicate timestamps, and then refreshList, which rebuilds every
 * fragment on the UI thread from that list. The list is created in onCreate and nulled in
 * onDestroy, and late query results check for that before touching it.
 */
package com.talvolia.debug.loma;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.Fragment;

import com.mivaren.context.Diag;
import com.mivaren.context.Location;
import com.mivaren.context.LocationListener;
import com.mivaren.context.LocationManager;
import com.mivaren.context.QueryHandler;

import app.ui.callbacks.BaseTTActivity;
import app.common.FragmentEventListener;
import app.service.ServiceFactory;
import app.ui.ButtonRowFragment;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;

import androidx.appcompat.app.AlertDialog;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import location.LocationItemFragment;
import location.LocationList;
import location.LocationTimeComparator;
import location.LomaListFragment;
import location.LomaView;
import location.ParcelableLocation;
import location.ParcelableLocationList;

public class LomaActivity extends BaseTTActivity implements
        LomaView,
        FragmentEventListener {

    public static final int INITIAL_INDEX = 0;

    /**
     * Button at the bottom of the list. refreshList replaces it on every rebuild, and
     * onLoadMoreClicked reacts only to the current instance.
     */
    public ButtonRowFragment loadMoreFragment;

    /**
     * Entries are matched by timestamp alone. A location whose ts equals an existing entry's
     * replaces that entry in place; any other location is appended. Only appends re-sort, since a
     * replacement keeps its slot. For example, with entries at ts 300 and 100, an update at ts 100
     * overwrites the second entry, while one at ts 200 is added and the list is then sorted by
     * LocationTimeComparator.
     */
    public static void upsertLocation(LomaActivity activity, Location l, boolean sort) {
        boolean updated = false;
        for (int i = 0; i < activity.locations.size(); ++i) {
            Location l2 = activity.locations.get(i);
            if (l2.ts == l.ts) {
                activity.locations.set(i, l);
                updated = true;
                break;
            }
        }
        if (!updated) {
            activity.locations.add(l);
            if (sort) Collections.sort(activity.locations, LocationTimeComparator.INSTANCE);
        }
    }

    public interface QueryCallback { }

    public LocationList locations;
    /**
     * Live updates take the same upsert-and-redraw path as query results. Registration outcomes
     * are ignored.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        @SuppressWarnings("all")
        public void OnLocationUpdated(Location l) {
            upsertLocation(LomaActivity.this, l, true);
            refreshList();
        }

        @Override public void RegisterSucceeded() { }
        @Override public void RegisterFailed(int error) { }
    };

    @Override
    @SuppressWarnings("all")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before onResumeFragments queries and before the listener delivers,
        // because both write into it.
        this.locations = new LocationList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Query handlers check for this null, so results arriving after destruction are dropped.
        this.locations.clear();
        this.locations = null;
    }

    @Override
    @SuppressWarnings("all")
    public void onLowMemory() {
        super.onLowMemory();
        // Keeps only indexes 0 to 9 in comparator order and redraws; for example 25 entries are
        // cut to 10. Lists of 10 or fewer are left alone.
        if (this.locations.size() > 10) {
            this.locations.subList(10, this.locations.size()).clear();
            refreshList();
        }
    }

    @Override
    public void onPause() {
        // The listener is registered only between onResume and onPause, so no live updates are
        // upserted while the screen is in the background.
        LocationManager.UnregisterLocationListener(this.locationListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocationManager.RegisterLocationListener(this.locationListener);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume. Because the recent query clears the list, returning to the screen
        // replaces any pages loaded earlier with the latest 10.
        queryRecentLocations();
    }

    @Override
    public void onServicesReady(final ServiceFactory services) {
        // Only the header is shown here; the list is filled once a query result calls refreshList.
        topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithBack("LoMa", true));
    }

    @Override
    @SuppressWarnings("all")
    public void finishWithResult() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @SuppressWarnings("all")
    public final void queryRecentLocations() {
        // The window runs from 0 (the epoch) to now, capped at 10 entries. Progress shown here is
        // dismissed by ReloadRunnable because a non-null callback is passed.
        Calendar calendar = Calendar.getInstance();
        showProgress();
        queryLocations(0, calendar.getTimeInMillis(), 10, true, new QueryCallback() { });
    }

    /**
     * Runs the query asynchronously and handles the outcome in the QueryHandler below. The
     * callback has no methods and only decides whether progress is dismissed afterwards. clear
     * decides whether existing entries are discarded before the new page is merged.
     */
    public final void queryLocations(long from, long to, int limit, boolean clear, final QueryCallback callback) {
        final Date fromDate = new Date(from);
        final Date toDate = new Date(to);
        Diag.d("TLLomaActivity", "Query locations from " + fromDate.toString() + " to " + toDate.toString());
        LocationManager.QueryLocations(from, to, limit, new QueryHandler() {
            @Override
            public void Result(Object result) {
                ArrayList<Location> locations = (ArrayList<Location>)result;
                Diag.d("TLLomaActivity", "Got " + locations.size() + " locations");
                // Stops here if onDestroy has already released the list.
                if (LomaActivity.this.locations == null) return;
                if (clear) LomaActivity.this.locations.clear();
                // Each entry is sorted in as it is added, so the list is ordered after the loop
                // even if the page arrives unordered.
                for (Location l : locations) upsertLocation(LomaActivity.this, l, true);
                refreshList();
                if (callback != null) runOnUi(new ReloadRunnable(LomaActivity.this));
            }

            @Override
            public void OnFail(int errorCode, String reason) {
                final String errorMessage =
                        "Failed to query locations from " + fromDate.toString() + " to " + toDate.toString() +
                                " : " + errorCode;
                Diag.e("TLLomaActivity", errorMessage);
                // The list is still redrawn so the Load more button is rebuilt in its enabled
                // state after a failed page.
                refreshList();
                if (callback != null) runOnUi(new ReloadRunnable(LomaActivity.this));
                // The dialog is built inside runOnUi, like the other view changes here.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        LomaActivity activity = LomaActivity.this;
                        AlertDialog.Builder params = new AlertDialog.Builder(activity);
                        params.setMessage(errorMessage);
                        params.setPositiveButton("OK", null);
                        AlertDialog dialog = params.create();
                        dialog.show();
                    }
                });
            }
        });
    }

    public final void refreshList() {
        // All view work happens inside runOnUi, which lets query and listener callbacks call this
        // method directly. Every call tears down and rebuilds the map, all rows and the button, so
        // its cost grows with the list size.
        runOnUi(new Runnable() {
            @Override
            @SuppressWarnings("all")
            public void run() {
                scrollLayout.removeAllViews();
                middleLayout.removeAllViews();

                if (!locations.isEmpty()) {
                    final LocationList locationList = locations;
                    // The map marker is the selected location if one was picked, otherwise the
                    // first entry.
                    Location marker = markerLocation != null ? markerLocation : locationList.get(0);
                    Location prevLocation = null;

                    topLayout.removeAllViews();
                    HeaderFragment header = HeaderFragment.newInstanceWithBack("LoMa", true);
                    showInHeader(header);

                    Fragment map = new LomaListFragment();
                    Bundle bundle = new Bundle();
                    // The map gets a parcelable copy of the whole list plus the marker, with
                    // geofences turned off.
                    bundle.putParcelable("keyLomaList", new ParcelableLocationList(locationList));
                    bundle.putParcelable("keyMarkerLocation", new ParcelableLocation(marker));
                    bundle.putBoolean("keyIsShowGeoFences", false);
                    map.setArguments(bundle);
                    showInHeader(map);

                    // Each row's distance is measured from the row above it, so the first row
                    // always shows 0.
                    for (int i = 0; i < locationList.size(); ++i) {
                        Location location = locationList.get(i);
                        double dist = 0.0;

                        if (location != null && prevLocation != null) {
                            // Haversine distance in meters; 1.2742E07 is the Earth's diameter
                            double lat1 = location.lat * 0.017453292519944444;
                            // Latitudes and longitudes are converted from degrees to radians. Then
                            // h = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlng/2), and the
                            // distance is the diameter times atan2(√h, √(1−h)). Example: two
                            // points one degree of latitude apart on the same meridian give h ≈
                            // 7.6E-5, atan2 ≈ 0.0087266, and about 111,195 m.
                            double lat2 = prevLocation.lat * 0.017453292519944444;
                            double sinHalfLat = Math.sin((lat2 - lat1) / 2.0);
                            double sinHalfLng = Math.sin(
                                    (prevLocation.lng * 0.017453292519944444 - location.lng * 0.017453292519944444) / 2.0);
                            double haversine = Math.cos(lat2) * (Math.cos(lat1) * (sinHalfLng * sinHalfLng))
                                    + sinHalfLat * sinHalfLat;
                            // Rounding can push h just above 1, where √(1−h) would be NaN, so that
                            // case leaves dist at 0.
                            if (!(haversine > 1.0)) {
                                dist = 1.2742E07 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine));
                            }
                        }

                        // A null entry gets distance 0 and also becomes the previous entry, so the
                        // row after it shows 0 as well.
                        prevLocation = location;

                        Fragment itemFragment = new LocationItemFragment();
                        Bundle itemBundle = new Bundle(3);
                        itemBundle.putParcelable("keyLocationEvent",
                                new ParcelableLocation(location));
                        itemBundle.putDouble("keyDist", dist);
                        // Row numbers are 1-based list positions.
                        itemBundle.putInt("keyLocationId", i + 1);
                        itemFragment.setArguments(itemBundle);
                        LomaActivity.this.commitFragment(scrollLayout.getId(), itemFragment, null);
                        Fragment divider = new DividerFragment();
                        LomaActivity.this.commitFragment(scrollLayout.getId(), divider, null);
                    }
                }

                // The button is appended even when the list is empty, so more can still be
                // requested.
                loadMoreFragment = new ButtonRowFragment();
                Bundle loadMoreArgs = new Bundle();
                loadMoreArgs.putString("keyButtonText", "Load more");
                loadMoreFragment.setArguments(loadMoreArgs);
                showInScrollable(loadMoreFragment);
            }
        });
    }

    @Override
    public void onLoadMoreClicked(Fragment fragment) {
        // Identity check against the latest button, so instances left over from earlier rebuilds
        // are ignored.
        if (fragment == loadMoreFragment) {
            // The button stays disabled until the next refreshList replaces it with a fresh
            // enabled one.
            if (loadMoreFragment.rowButton != null) loadMoreFragment.rowButton.setText("Loading...");
            if (loadMoreFragment.rowButton != null) loadMoreFragment.rowButton.setEnabled(false);
            // With nothing loaded there is no timestamp to page from, so this falls back to the
            // recent query.
            if (this.locations.size() == 0) queryRecentLocations();
            else {
                Location lastLocation = this.locations.get(this.locations.size() - 1);
                Calendar toCalendar = Calendar.getInstance();
                // The upper bound is one millisecond before the last entry's timestamp, so that
                // entry is not fetched again; for example, last ts 5000 queries 0 to 4999. clear
                // is false so the page is merged, and the null callback leaves progress alone
                // since none was shown.
                toCalendar.setTimeInMillis(lastLocation.ts - 1);
                queryLocations(0, toCalendar.getTimeInMillis(), 10, false, null);
            }
        }
    }

    public Location markerLocation;

    @Override
    public void onLocationSelected(Location location) {
        // Selecting a location moves the map marker and rebuilds the whole screen.
        this.markerLocation = location;
        refreshList();
    }

    @Override
    public void refreshContent() { }
}
