/*
 * Backs the conversation list with DialogEntity rows and carries a reusable DiffCallback for
 * swapping in a new list. Callers fill diffCallback.oldItems and newItems and then run a diff. A
 * row is moved or kept by id. It is redrawn only when its unread count, last message date, title
 * or formatted member names change.
 */
package adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.chat.DialogEntity;
import util.StringUtils;

/**
 * The conversation rows. A new list is applied through diffCallback, which compares dialogs by id
 * and then by what a row shows.
 */
public class ConversationsAdapter extends DialogsListAdapter<DialogEntity> {

    public static class DiffCallback extends DiffUtil.Callback {
        /**
         * Both lists start empty, so an unfilled callback reports no rows on either side.
         */
        public List<DialogEntity> oldItems = new ArrayList<>();
        public List<DialogEntity> newItems = new ArrayList<>();

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            // The old item's id must not be null, since equals is called on it.
            return oldItems.get(oldPosition).id.equals(newItems.get(newPosition).id);
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {
            DialogEntity a = oldItems.get(oldPosition);
            DialogEntity b = newItems.get(newPosition);
            // Titles pass through StringUtils.orDefault with the same fallback on both sides
            // before comparison, and the users compare as their formatted name strings.
            return a.unreadCount == b.unreadCount && a.lastMessageDate == b.lastMessageDate
                    && StringUtils.orDefault(a.title, "").equals(StringUtils.orDefault(b.title, ""))
                    && DialogEntity.formatUserNames(a.users).equals(DialogEntity.formatUserNames(b.users));
        }
    }

    public final DiffCallback diffCallback = new DiffCallback();

    public ConversationsAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass,
                                ImageLoader imageLoader) {
        super(itemLayoutId, holderClass, imageLoader);
    }
}
