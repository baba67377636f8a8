/*
 * Lists users built as plain TextViews and keeps a set of selected user ids beside the submitted
 * list. A tap toggles an id, redraws that row and reports the new count to selectionListener.
 * getSelectedUsers maps the ids back to users in the current list. Selection is not part of the
 * diff, so a selected row refreshes only through its own notifyItemChanged.
 */
package adapters;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.chat.UserEntity;

/**
 * The users a conversation can be started with; a tap selects or deselects one.
 */
public class UserListAdapter extends ListAdapter<UserEntity, UserListAdapter.UserHolder> {

    /** Told when the selection changes. */
    public interface SelectionListener {
        /**
         * A no-op default, so a listener overrides it only if it cares about the count.
         */
        default void onSelectionChanged(int selectedCount) {
        }
    }

    /**
     * May stay null; the click handler checks it before calling.
     */
    public SelectionListener selectionListener;
    /**
     * Holds ids only, so an id stays selected across new lists even if its user leaves the list.
     */
    public final Set<String> selectedIds = new LinkedHashSet<>();

    public UserListAdapter() {
        super(new DiffUtil.ItemCallback<UserEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull UserEntity a, @NonNull UserEntity b) {
                return a.id.equals(b.id);
            }

            @Override
            public boolean areContentsTheSame(@NonNull UserEntity a, @NonNull UserEntity b) {
                // The selection mark is left out, so a new list does not redraw a row just because
                // it is selected.
                return a.getDisplayName().equals(b.getDisplayName()) && a.isOnline == b.isOnline;
            }
        });
    }

    public List<UserEntity> getSelectedUsers() {
        // Walks the current list rather than selectedIds, so the result follows list order and
        // skips selected ids that are no longer listed.
        List<UserEntity> selected = new ArrayList<>();
        for (UserEntity user : getCurrentList()) {
            if (selectedIds.contains(user.id)) {
                selected.add(user);
            }
        }
        return selected;
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        UserHolder(TextView view) {
            super(view);
            nameView = view;
        }
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Converts 16 dp to pixels for the current screen, for example 32 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        // The size is in dp, not sp, so the user's font scale does not change it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        final UserEntity user = getItem(position);
        boolean selected = selectedIds.contains(user.id);
        holder.nameView.setText((selected ? "\u2713 " : "") + user.getDisplayName());
        holder.nameView.setBackgroundColor(selected ? Color.rgb(0xD6, 0xE8, 0xFA) : Color.TRANSPARENT);
        // A new listener per bind captures this row's user, so a recycled holder never toggles the
        // previous user.
        holder.nameView.setOnClickListener(v -> {
            // remove returns false when the id was absent, which turns the same tap into an add.
            if (!selectedIds.remove(user.id)) {
                selectedIds.add(user.id);
            }
            // Uses the holder's live position, because the bound position may be stale after list
            // changes.
            notifyItemChanged(holder.getAdapterPosition());
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedIds.size());
            }
        });
    }
}
