/*
 * Shows the journey's stops in a RecyclerView, one row per JourneyAddress with its 1-based number
 * and text, and reports taps and long presses to the listener by adapter position. A new list is
 * shown by submitting it to ListAdapter, which diffs it with ITEM_CALLBACK. Selection is read from
 * each address object, and the listener is read at event time, so it can be set after the rows
 * exist.
 */
package app.journey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.talvolia.datamodel.JourneyAddress;

import gov.ca.dmv.testbuddy.R;

/**
 * The stops of the journey being drawn, in order: a tap picks the stop to fill from the search, a
 * long press moves it up by one.
 */
public class DirectionsAdapter extends ListAdapter<JourneyAddress, DirectionsAdapter.StopViewHolder> {

    public static final DiffUtil.ItemCallback<JourneyAddress> ITEM_CALLBACK = new DiffUtil.ItemCallback<JourneyAddress>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
            // Items match only when they are the same object, so an equal but new JourneyAddress
            // counts as a removal plus an insertion.
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
            // Never equal, so every item kept across a submitted list is rebound, picking up
            // in-place changes to the same object such as its selected flag.
            return false;
        }
    };

    public interface DirectionsItemClickListener {
        public void onLocationRequest(int index);
        public void onItemSelected(int index);
        public void onBeginDrag(int index);
    }

    /**
     * May be null; taps and long presses are then ignored.
     */
    public DirectionsItemClickListener listener;

    public DirectionsAdapter() {
        super(ITEM_CALLBACK);
    }

    @NonNull
    @Override
    public StopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey_stop, parent, false);
        return new StopViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StopViewHolder holder, int position) {
        JourneyAddress address = getItem(position);
        // Numbers are 1-based: position 0 shows 1.
        holder.iconView.setText(String.valueOf(position + 1));
        // Prefers the address, then the full text, then an empty string when both are null.
        CharSequence text = address.getAddress() != null ? address.getAddress() : address.getFullText();
        holder.addressView.setText(text != null ? text : "");
        holder.itemView.setSelected(address.isSelected());
    }

    /**
     * An inner class, not a static one, so its handlers reach the adapter's listener and
     * getItemCount.
     */
    public class StopViewHolder extends RecyclerView.ViewHolder {
        public final TextView iconView;
        public final TextView addressView;

        public StopViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.text_view_icon);
            addressView = itemView.findViewById(R.id.text_view_address);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION when the row no longer maps to an item,
                    // for example while it is being removed; such taps are dropped.
                    int index = getAdapterPosition();
                    if (listener != null && index != RecyclerView.NO_POSITION) {
                        // Selection is reported before the location request, so the stop is marked
                        // before its location is asked for.
                        listener.onItemSelected(index);
                        listener.onLocationRequest(index);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int index = getAdapterPosition();
                    // A list with a single stop leaves the long press unconsumed.
                    if (listener != null && index != RecyclerView.NO_POSITION && getItemCount() > 1) {
                        listener.onBeginDrag(index);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
