/*
 * Binds journeys to list rows that show a title, distance, duration, a list of steps and a static
 * map image. Binding pushes the journey into a per-row JourneyViewModel, and StepsObserver and
 * AltStepsObserver receive its step lists, store them on the holder and call updateMapImage. That
 * method asks the activity, if it is a MapActivityBase, for a point or route snapshot, and the
 * snapshot's callback sets the image only if the holder still shows that journey. The map size
 * lives in static fields that MapLayoutListener fills from the first measured image view, so every
 * row shares it.
 */
package app.journey;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.common.TypefaceCache;
import app.journeys.JourneyEntity;
import app.journeys.JourneyPoint;
import app.journeys.PointType;
import app.service.Units;
import app.ui.callbacks.MapActivityBase;
import app.viewmodel.JourneyViewModel;

import app.format.DurationFormatter;

import gov.ca.dmv.testbuddy.R;

import java.util.List;

import app.snapshots.PointSnapshotRequest;
import app.snapshots.RouteSnapshotRequest;
import app.snapshots.SnapshotRequest;

public class JourneyAdapter extends ListAdapter<JourneyEntity, RecyclerView.ViewHolder> {
    /**
     * Map image size in pixels, shared by all rows; it stays zero until MapLayoutListener measures
     * an image view, and updateMapImage returns early while either value is zero.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static final DiffUtil.ItemCallback<JourneyEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<JourneyEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyEntity oldItem, @NonNull JourneyEntity newItem) {
            // Rows are matched by journey id, so a changed journey keeps its row, and
            // hasSameContent then decides whether it is rebound.
            return oldItem.id.equals(newItem.id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull JourneyEntity oldItem, @NonNull JourneyEntity newItem) {
            return oldItem.hasSameContent(newItem);
        }
    };

    public JourneyAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final JourneyAdapter.JourneyViewHolder holder = (JourneyAdapter.JourneyViewHolder) viewHolder;

        JourneyEntity updatedJourney = getItem(position);
        // A row is refreshed only when it is new, its journey's content differs, or it has no map
        // image yet; otherwise binding is skipped and the current image and steps stay.
        if (holder.journey == null
                || !updatedJourney.hasSameContent(holder.journey)
                || holder.mapView.getDrawable() == null) {
            holder.journey = updatedJourney;

            Context context = holder.itemView.getContext();
            // Both step lists are cleared before the view model gets the new journey, so
            // updateMapImage waits for fresh lists from the observers and never draws with the
            // previous journey's steps.
            holder.altSteps = null;
            holder.steps = null;
            holder.viewModel.journey.setValue(holder.journey);

            holder.titleView.setText(holder.journey.name);
            String distanceText = Units.formatDistance(context, holder.journey.distance);
            holder.distanceView.setText(distanceText);
            // Distance and duration stay hidden here; StepsObserver shows them once the journey
            // has more than one step.
            holder.distanceView.setVisibility(View.INVISIBLE);

            String durationText = DurationFormatter.formatDuration(context, holder.journey.duration);
            holder.durationView.setText(durationText);
            holder.durationView.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The layout is inflated without a parent, so its root layout params are replaced with
        // full width and wrap-content height.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_journey, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);

        return new JourneyAdapter.JourneyViewHolder(itemView);
    }

    public static class JourneyViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView distanceView;
        public final TextView durationView;
        public final ImageView mapView;
        public final RecyclerView stepsList;

        public JourneyEntity journey;
        public List<JourneyPoint> altSteps;
        public List<JourneyPoint> steps;

        public final JourneyViewModel viewModel;

        public JourneyViewHolder(@NonNull View itemView) {
            super(itemView);

            final Context context = itemView.getContext();
            titleView = itemView.findViewById(R.id.text_view_title);
            titleView.setVisibility(View.INVISIBLE);

            distanceView = itemView.findViewById(R.id.text_view_distance);
            durationView = itemView.findViewById(R.id.text_view_duration);

            mapView = itemView.findViewById(R.id.image_view);

            ImageButton navButton = itemView.findViewById(R.id.image_button_navigate);
            navButton.setOnClickListener(new NavigateClickListener(this));

            // Only holders created before a map size is known register a layout listener; once the
            // static size is set, later holders skip this.
            if (screenHeight <= 0 || screenWidth <= 0) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener(this));
            }

            Typeface typeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
            titleView.setTypeface(typeface);
            titleView.setVisibility(View.INVISIBLE);
            distanceView.setTypeface(typeface);
            distanceView.setVisibility(View.INVISIBLE);
            durationView.setTypeface(typeface);
            durationView.setVisibility(View.INVISIBLE);

            stepsList = itemView.findViewById(R.id.recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            stepsList.setLayoutManager(layoutManager);

            final StepAdapter adapter = new StepAdapter();
            stepsList.setAdapter(adapter);

            stepsList.setHasFixedSize(false);

            // The item context must be a FragmentActivity; view models are scoped to it and keyed
            // by the item view's hash code, so each row view keeps its own JourneyViewModel across
            // rebinds.
            FragmentActivity activity = (FragmentActivity) context;
            viewModel = new ViewModelProvider(activity).get(String.valueOf(itemView.hashCode()), JourneyViewModel.class);

            // Both observers follow the activity's lifecycle rather than the row's, so they keep
            // delivering while this row view is recycled.
            viewModel.steps.observe(activity, new StepsObserver(this));
            viewModel.altSteps.observe(activity, new AltStepsObserver(this));
        }

        /**
         * Returns without a request until both step lists and the map size are set; if the
         * activity is not a MapActivityBase or the step list is empty, no request is made either.
         */
        public static void updateMapImage(JourneyAdapter.JourneyViewHolder holder) {
            if (holder.steps == null
                    || holder.altSteps == null
                    || screenHeight == 0
                    || screenWidth == 0) {
                return;
            }

            FragmentActivity context = (FragmentActivity) holder.itemView.getContext();

            if (context instanceof MapActivityBase) {
                MapActivityBase mapActivity = (MapActivityBase) context;
                final ImageView mapView = holder.mapView;

                SnapshotRequest markerRequest = null;

                // Remove previous map image
                mapView.setImageBitmap(null);

                // Add new one
                String id = holder.journey.id;

                // A single step becomes a point snapshot; the request stays null when latitude or
                // longitude is exactly 0.0, and that null is still passed to fetchMarkerImage.
                if (holder.steps.size() == 1) {
                    JourneyPoint position = holder.steps.get(0);
                    double lat = position.latitude;
                    double lon = position.longitude;
                    PointType type = position.type;
                    long index = position.index;
                    int width = screenWidth;
                    int height = screenHeight;
                    RouteMapCallback callback = new RouteMapCallback(holder, id);

                    if (lat != 0.0 && lon != 0.0 && width != 0 && height != 0) {
                        markerRequest = new PointSnapshotRequest(id, width, height, callback, lat, lon, type, index);
                    }

                    mapActivity.fetchMarkerImage(markerRequest);
                } else if (holder.steps.size() > 1) {
                    // With two or more steps, the route is drawn from the steps and the alternate
                    // steps; an empty alternate list leaves the request null.
                    int width = screenWidth;
                    int height = screenHeight;

                    List<JourneyPoint> fromList = holder.steps;
                    List<JourneyPoint> toList = holder.altSteps;
                    AltRouteMapCallback callback = new AltRouteMapCallback(holder, id);

                    if (fromList.isEmpty() || toList.isEmpty()) markerRequest = null;
                    else {
                        markerRequest = new RouteSnapshotRequest(id, width, height, callback, fromList, toList);
                    }

                    mapActivity.fetchMarkerImage(markerRequest);
                }
            }
        }

    }
}
