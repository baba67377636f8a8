/*
 * Adds a fixed bottom gap under each RecyclerView item except the adapter's last one. The gap is
 * set once in the constructor and applied whenever the RecyclerView asks for item offsets.
 */
package app.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public BottomSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final RecyclerView.Adapter adapter = parent.getAdapter();

        if (adapter == null) {
            return;
        }

        final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        final int position = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;

        // With 5 items, positions 0 to 3 get the gap and position 4 gets none. A holder with
        // NO_POSITION (-1) still gets the gap unless the adapter is empty, where getItemCount() -
        // 1 is also -1.
        if (position != adapter.getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
