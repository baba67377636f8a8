/*
 * Rebuilds a trip card's map overlays from a list of telematics events and refreshes the per-type
 * count labels. run first checks that the card still shows the callback's trip and has a map, then
 * clears the old overlays. For each handled event it renders a small marker view into a bitmap,
 * adds it to the map tagged with the event, and files it in the view holder list for its type;
 * speed events also get a red route line. An event is made visible, with its info window open,
 * only when its id equals the adapter's timeFilter. After the loop the labels show the size of
 * each type list.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.common.DrawableTintUtils;
import app.map.MapController;
import app.map.MapMarker;
import app.map.MapShape;
import app.map.MarkerIcons;
import app.map.PinMarkerOptions;
import app.map.RouteLineOptions;
import app.util.CollectionUtils;
import androidx.core.content.ContextCompat;
import app.util.TagWrapper;

import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.mivaren.context.TelematicsEvent;
import com.mivaren.context.TelematicsEventType;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.List;

public class EventMarkersUpdater implements Runnable {
    public final TripCallback callback;
    /**
     * Raw list; each element is cast to TelematicsEvent in run, so any other element type throws
     * ClassCastException.
     */
    public final ArrayList events;

    public EventMarkersUpdater(TripCallback callback, ArrayList events) {
        this.callback = callback;
        this.events = events;
    }

    @Override public void run() {
        final TripCallback callback = this.callback;
        // Skip if the view holder now shows another trip
        BWTrip trip = callback.trip;
        final TripCardAdapter.ViewHolder viewHolder = callback.viewHolder;
        // Reference comparison: a recycled view holder that was rebound to a different trip object
        // makes this update a no-op, so stale events never draw over the current card.
        if (trip != viewHolder.trip) {
            return;
        }
        MapController mapController = callback.viewHolder.mapController;

        // With no map there is nothing to draw on, and the count labels are left as they were.
        if (mapController == null) return;

        callback.viewHolder.clearOverlays();

        ArrayList<MapShape> shapeList;

        for (Object obj: this.events) {
            TelematicsEvent event = (TelematicsEvent)obj;
            // Computed per event before any shapes are added, so the route line and the marker
            // share the same visibility.
            boolean isShowEventOnMap = callback.owner.timeFilter == event.getId();

            // Chooses the view holder list that will receive this event's marker; an unlisted type
            // hits continue and gets no marker, no route and no count.
            switch (event.getType()) {
                case LEFT:
                case RIGHT:
                    shapeList = callback.viewHolder.turnPolylines;
                    break;
                case SPEED:
                    shapeList = callback.viewHolder.speedPolylines;
                    // The speed route goes into eventMarkers, not speedPolylines, so it does not
                    // add to the speed count; only the pin marker below does.
                    List<LatLng> pointList = CollectionUtils.toList(event.getMapPoints());
                    RouteLineOptions routeOptions = new RouteLineOptions();
                    routeOptions.setPoints(pointList);
                    routeOptions.width = 7;
                    routeOptions.color = ContextCompat.getColor(this.callback.owner.activity, R.color.red);
                    MapMarker route = mapController.addRoute(routeOptions);
                    try {
                        // A RemoteException from the map is rethrown unchecked, which ends run at
                        // once, leaving the remaining events undrawn and the labels unchanged.
                        route.delegate.setVisible(isShowEventOnMap);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    this.callback.viewHolder.eventMarkers.add(route);
                    break;
                case ACCEL:
                    shapeList = callback.viewHolder.accelPolylines;
                    break;
                case BRAKE:
                    shapeList = callback.viewHolder.brakePolylines;
                    break;
                case PHONE:
                    shapeList = callback.viewHolder.phonePolylines;
                    break;
                default:
                    continue;
            }

            final Activity activity = this.callback.owner.activity;
            LatLng position = new LatLng(event.getLatitude(), event.getLongitude());

            PinMarkerOptions pinMarkerOpts = new PinMarkerOptions();
            pinMarkerOpts.setPosition(position);

            // A fresh view is inflated with no parent for every event, because each marker needs
            // its own bitmap with its own colours and icon.
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.event_marker, null);

            // Picks one of three background tints by severity: below 2.6 uses event_color_0, from
            // 2.6 up to below 3.84 uses event_color_1, and 3.84 or more uses event_color_2. For
            // example, a severity of 3.0 picks event_color_1.
            int severity = event.getSeverity() < 2.6f ? ContextCompat.getColor(activity, R.color.event_color_0)
                    : (event.getSeverity() < 3.84f ? ContextCompat.getColor(activity, R.color.event_color_1)
                    : ContextCompat.getColor(activity, R.color.event_color_2));


            Drawable eventMarkerSquareDrawable = ContextCompat.getDrawable(activity, R.drawable.event_marker_background);
            ((ImageView)view.findViewById(R.id.iv_background)).setImageDrawable(DrawableTintUtils.tintDrawable(eventMarkerSquareDrawable, severity));

            TelematicsEventType eventType = event.getType();
            ImageView eventImgView = (ImageView)view.findViewById(R.id.iv_event);
            // Only the six types that got past the first switch reach this point, so each of them
            // gets an icon here.
            switch (eventType) {
                case ACCEL:
                    eventImgView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_accel));
                    break;
                case BRAKE:
                    eventImgView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_brake));
                    break;
                case LEFT:
                    eventImgView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_turn_left));
                    break;
                case RIGHT:
                    eventImgView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_turn_right));
                    break;
                case SPEED:
                    eventImgView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_speed));
                    break;
                case PHONE:
                    eventImgView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_phone));
                    break;
            }

            // The offscreen view is measured and laid out against the screen's width and height,
            // and the bitmap below takes its size from the measured result.
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int clsVal = displayMetrics.widthPixels;
            int width = displayMetrics.heightPixels;
            view.measure(clsVal, width);
            int mActionBarSize = displayMetrics.widthPixels;
            int mStatusBarHeight = displayMetrics.heightPixels;
            view.layout(0, 0, mActionBarSize, mStatusBarHeight);
            width = view.getMeasuredWidth();
            clsVal = view.getMeasuredHeight();
            // ARGB_8888 keeps an alpha channel, so transparent pixels of the drawn view stay
            // transparent on the map.
            Bitmap bitmap = Bitmap.createBitmap(width, clsVal, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            pinMarkerOpts.icon = MarkerIcons.fromBitmap(bitmap);
            MapShape finalMarker = mapController.addMarker(pinMarkerOpts);
            try {
                // Attaches the event, wrapped, as the marker's tag, so the event can be read back
                // from the marker later.
                finalMarker.delegate.setTag(new TagWrapper<>(event));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            // The marker is hidden and stored in its type list whatever the filter says, so the
            // counts include hidden events.
            finalMarker.setVisible(false);
            shapeList.add(finalMarker);
            if (isShowEventOnMap) {
                finalMarker.setVisible(true);
                try {
                    // Opens the info window of the one marker matching the filter, so its details
                    // appear without a tap.
                    finalMarker.delegate.showInfoWindow();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        }

        // Each label shows the size of its type list; the turn count covers both left and right
        // events.
        this.callback.viewHolder.accelText.setText(String.valueOf(this.callback.viewHolder.accelPolylines.size()));
        this.callback.viewHolder.brakeText.setText(String.valueOf(this.callback.viewHolder.brakePolylines.size()));
        this.callback.viewHolder.turnText.setText(String.valueOf(this.callback.viewHolder.turnPolylines.size()));
        this.callback.viewHolder.speedText.setText(String.valueOf(this.callback.viewHolder.speedPolylines.size()));
        this.callback.viewHolder.phoneText.setText(String.valueOf(this.callback.viewHolder.phonePolylines.size()));
    }
}
