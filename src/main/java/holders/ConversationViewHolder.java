/*
 * Binds one DialogEntity to a chatkit dialog row, using AvatarView instead of the library's own
 * avatar views. The row shows the title or member names, the date, and an unread bubble capped at
 * "99+", with bold text while unread. A single-avatar or placeholder choice is made from the
 * non-local members. The users field must already be filled, as ConversationMembersViewModel does,
 * because onBind iterates it without a null check.
 */
package holders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.talvolia.messaging.ui.view.AvatarView;

import java.util.Date;

import app.chat.DialogEntity;
import app.chat.UserEntity;
import app.common.TypefaceCache;
import gov.ca.dmv.testbuddy.R;
import util.StringUtils;

/**
 * One conversation row: the title (else the other members' names), the last message date, the
 * unread count ("99+" above 99, bold while unread) and the avatar of the other member.
 */
public class ConversationViewHolder extends DialogsListAdapter.BaseDialogViewHolder<DialogEntity> {
    public final TextView nameView;
    public final TextView dateView;
    public final TextView lastMessageView;
    public final TextView unreadBubble;
    public final AvatarView avatarView;
    public final Typeface regular;
    public final Typeface bold;

    public ConversationViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.dialogName);
        dateView = itemView.findViewById(R.id.dialogDate);
        lastMessageView = itemView.findViewById(R.id.dialogLastMessage);
        unreadBubble = itemView.findViewById(R.id.dialogUnreadBubble);
        avatarView = itemView.findViewById(R.id.dialogAvatarView);
        // The library's stock avatar views are hidden so that only AvatarView shows. They are
        // null-checked in case the layout lacks them.
        ImageView plainAvatar = itemView.findViewById(R.id.dialogAvatar);
        if (plainAvatar != null) {
            plainAvatar.setVisibility(View.GONE);
        }
        View lastUserAvatar = itemView.findViewById(R.id.dialogLastMessageUserAvatarView);
        if (lastUserAvatar != null) {
            lastUserAvatar.setVisibility(View.GONE);
        }
        // The typefaces are looked up once per holder rather than on every bind.
        regular = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        bold = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");
    }

    @Override
    public void onBind(DialogEntity dialog) {
        String title = dialog.title;
        if (StringUtils.isEmpty(title)) {
            title = DialogEntity.formatUserNames(dialog.users);
        }
        nameView.setText(title);
        // dateFormatter comes from the base holder. A zero date or a missing formatter blanks the
        // date instead of showing the epoch.
        if (dialog.lastMessageDate > 0 && dateFormatter != null) {
            dateView.setText(dateFormatter.format(new Date(dialog.lastMessageDate)));
        } else {
            dateView.setText("");
        }
        // The last-message text is always hidden in this row.
        if (lastMessageView != null) {
            lastMessageView.setVisibility(View.GONE);
        }
        boolean unread = dialog.unreadCount > 0;
        // For example, 150 shows "99+" and 7 shows "7". A count of 0 sets "0" but the bubble is
        // then invisible.
        unreadBubble.setText(dialog.unreadCount > 99 ? "99+" : String.valueOf(dialog.unreadCount));
        // INVISIBLE rather than GONE keeps the bubble's space, so the row layout does not shift
        // between read and unread.
        unreadBubble.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        nameView.setTypeface(unread ? bold : regular);
        dateView.setTypeface(unread ? bold : regular);

        // Counts the members who are not the local user. Exactly one gives that member's avatar; a
        // group with two others, or a dialog with none, gets the placeholder.
        UserEntity other = null;
        int others = 0;
        for (UserEntity user : dialog.users) {
            if (!user.isMe) {
                other = user;
                others++;
            }
        }
        if (avatarView != null) {
            if (others == 1) {
                avatarView.setAvatar(other.initials, other.avatarUrl, other.isOnline);
            } else {
                avatarView.showPlaceholder();
            }
        }
    }
}
