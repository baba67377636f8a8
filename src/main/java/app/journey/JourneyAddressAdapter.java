/*
 * Lists address search results for the journey form and passes taps back through a listener. Each
 * result is either the user's current location, shown with a fixed label and icon, or a place,
 * shown with its primary text, secondary text and distance. Each row holder installs an
 * AddressClickListener that reads the holder's bound address and this adapter's public listener
 * field, so that field must be set before taps have any effect.
 */
package app.journey;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.common.TypefaceCache;
import app.service.Units;

import com.talvolia.datamodel.JourneyAddress;

import gov.ca.dmv.testbuddy.R;

import androidx.core.content.ContextCompat;

public class JourneyAddressAdapter extends ListAdapter<JourneyAddress, RecyclerView.ViewHolder> {

    /**
     * Items are matched by id. Contents also compare the type, text and distance that a row shows,
     * so a result whose text or distance changes under the same id is rebound.
     */
    public static final DiffUtil.ItemCallback<JourneyAddress> ITEM_CALLBACK = new DiffUtil.ItemCallback<JourneyAddress>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
            return oldItem.getId().equals(newItem.getId())
                    && Objects.equals(oldItem.getType(), newItem.getType())
                    && Objects.equals(oldItem.getPrimaryText(), newItem.getPrimaryText())
                    && Objects.equals(oldItem.getSecondaryText(), newItem.getSecondaryText())
                    && Objects.equals(oldItem.getDistanceMeters(), newItem.getDistanceMeters());
        }
    };

    /**
     * Set by the owning screen; AddressClickListener casts it to
     * AddJourneyFragment.AddressSelectionHandler, so any other implementation fails when a row is
     * tapped.
     */
    public JourneyAddressAdapter.AddressSelectionListener listener;

    public JourneyAddressAdapter() {
        super(ITEM_CALLBACK);
    }

    public interface AddressSelectionListener {
        public void onAddressSelected(JourneyAddress address);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        JourneyAddressAdapter.AddressViewHolder holder = (JourneyAddressAdapter.AddressViewHolder) viewHolder;
        // The bound address is kept on the holder because the click listener reads it at tap time
        // instead of looking up the adapter position.
        holder.address = getItem(position);
        Context context = holder.itemView.getContext();

        // Any type other than these two clears all three texts and the icon, so a recycled row
        // shows nothing from its earlier item.
        switch (holder.address.getType()) {
            case __currentLocation__:
                // The current-location row shows a fixed string resource and leaves the secondary
                // text and distance blank.
                holder.primaryView.setText(context.getString(R.string.Your_Location));
                holder.secondaryView.setText("");
                holder.distanceView.setText("");
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_my_location_blue_24dp));
                break;
            case __address__:
                holder.primaryView.setText(holder.address.getPrimaryText());
                holder.secondaryView.setText(holder.address.getSecondaryText());
                // A distance of exactly 0 is shown blank; any other value is formatted by
                // Units.formatDistance.
                holder.distanceView.setText(holder.address.getDistanceMeters() != 0 ? Units.formatDistance(context, holder.address.getDistanceMeters()) : "");
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location_on_black_24dp));
                break;
            default:
                holder.primaryView.setText("");
                holder.secondaryView.setText("");
                holder.distanceView.setText("");
                holder.iconView.setImageDrawable(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The layout is inflated without a parent, so its root params are replaced with full width
        // and wrap-content height.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_journey_address_search, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);

        return new JourneyAddressAdapter.AddressViewHolder(itemView);
    }

    /**
     * An inner class rather than a static one, so its constructor can hand the enclosing adapter
     * to the click listener.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {

        public TextView distanceView;
        public TextView primaryView;
        public TextView secondaryView;
        public ImageView iconView;

        public JourneyAddress address;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);

            // The listener is attached once per holder, not per bind; it reads holder.address when
            // tapped, so it follows each rebinding.
            itemView.setOnClickListener(new AddressClickListener(this, JourneyAddressAdapter.this));

            iconView = itemView.findViewById(R.id.image_view_icon);
            distanceView = itemView.findViewById(R.id.text_view_distance);
            primaryView = itemView.findViewById(R.id.text_view_primary);
            secondaryView = itemView.findViewById(R.id.text_view_secondary);

            Typeface typeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
            distanceView.setTypeface(typeface);
            primaryView.setTypeface(typeface);
            secondaryView.setTypeface(typeface);
        }
    }
}
