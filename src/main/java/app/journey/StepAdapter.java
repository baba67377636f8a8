/*
 * Shows the ordered points of one journey, each as a short label beside its address, in a nested
 * list inside a JourneyAdapter row. StepsObserver submits each new step list to this adapter. The
 * label's background, text and colour follow the point type: the origin symbol in blue, a number
 * in black for intermediate stops, and the destination symbol in red. Only the address text gets
 * the custom font.
 */
package app.journey;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.common.TypefaceCache;
import app.journeys.JourneyPoint;

import gov.ca.dmv.testbuddy.R;

import androidx.core.content.ContextCompat;

/**
 * Data Adapter for the steps of a journey
 */
public class StepAdapter extends ListAdapter<JourneyPoint, RecyclerView.ViewHolder> {

    public static final DiffUtil.ItemCallback<JourneyPoint> DIFF_CALLBACKS = new DiffUtil.ItemCallback<JourneyPoint>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyPoint oldItem, @NonNull JourneyPoint newItem) {
            // Items match only when they are the same object, so a new list of equal but separate
            // points is diffed as all removed and re-inserted; contents are compared with equals.
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(@NonNull JourneyPoint oldItem, @NonNull JourneyPoint newItem) {
            return oldItem.equals(newItem);
        }
    };

    public StepAdapter() {
        super(DIFF_CALLBACKS);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        StepViewHolder holder = (StepViewHolder) viewHolder;
        holder.step = getItem(position);

        Context context = holder.itemView.getContext();
        holder.addressView.setText(holder.step.address);

        // A point type other than these three falls through without touching the label, so a
        // recycled holder keeps its earlier label style and text.
        switch(holder.step.type) {
            case __step_start__:
                holder.stepLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_start));
                holder.stepLabel.setText(context.getText(R.string.origin_symbol));
                holder.stepLabel.setTextColor(ContextCompat.getColor(context, R.color.blue_2));
                break;
            case __step_stop__:
                holder.stepLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_intermediate));
                // Stops are numbered from their index minus one; for example, a stop with index 2
                // is labelled "1".
                holder.stepLabel.setText(String.valueOf(holder.step.index - 1));
                holder.stepLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;
            case __step_end__:
                holder.stepLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_stop));
                holder.stepLabel.setText(context.getText(R.string.destination_symbol));
                holder.stepLabel.setTextColor(ContextCompat.getColor(context, R.color.red_2));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The layout is inflated without a parent, so its root params are replaced with full width
        // and wrap-content height.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_journey_stop, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);

        return new StepViewHolder(itemView);
    }

    /**
     * Keeps the bound point next to its views; only the address view gets the font, and the label
     * keeps its layout styling.
     */
    public class StepViewHolder extends RecyclerView.ViewHolder {

        public TextView stepLabel;
        public TextView addressView;

        public JourneyPoint step;

        public StepViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            stepLabel = itemView.findViewById(R.id.text_view_icon);
            addressView = itemView.findViewById(R.id.text_view_address);

            Typeface typeface = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
            addressView.setTypeface(typeface);
        }
    }
}
