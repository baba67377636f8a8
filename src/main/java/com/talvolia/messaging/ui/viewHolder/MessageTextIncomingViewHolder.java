/*
 * Renders an incoming text message with an avatar driven by a per-holder AttachmentViewModel and
 * an optional titled card. The constructor casts the avatar, applies Lato fonts and subscribes the
 * avatar to the view model's messageFile LiveData, scoped to the hosting activity. onBind hands
 * each message to the view model, then chooses between the titled layout and the plain bubble. The
 * avatar changes only from the observer, not inside onBind.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.MessageItem;
import app.chat.UserEntity;
import app.common.TypefaceCache;

import com.talvolia.messaging.ui.view.AvatarView;
import com.stfalcon.chatkit.messages.MessageHolders;

import conversation.viewmodel.AttachmentViewModel;

import gov.ca.dmv.testbuddy.R;

public class MessageTextIncomingViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public AvatarView avatarView;
    public TextView titleView;
    public TextView descriptionView;
    public LinearLayout extraLayout;

    public AttachmentViewModel viewModel;

    public MessageTextIncomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        avatarView = (AvatarView) userAvatar;

        Typeface robotoRegular = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        Typeface robotoBold = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");

        time.setTypeface(robotoRegular);
        extraLayout = itemView.findViewById(R.id.extra_layout);
        titleView = itemView.findViewById(R.id.message_title);
        titleView.setTypeface(robotoBold);
        descriptionView = itemView.findViewById(R.id.message_description);
        descriptionView.setTypeface(robotoRegular);

        // The cast needs the item view's context to be a FragmentActivity; any other context
        // throws ClassCastException.
        FragmentActivity fragmentActivity = (FragmentActivity) itemView.getContext();
        // The key is the item view's hash code, so each holder gets its own instance in the
        // activity's store, kept until that store is cleared.
        viewModel = new ViewModelProvider(fragmentActivity).get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
        // The observer follows the activity's lifecycle, not the holder's, so it gets updates only
        // while the activity is at least started.
        viewModel.messageFile.observe(fragmentActivity, new Observer<UserEntity>() {
            @Override
            public void onChanged(UserEntity fileItem) {
                // A null entity hides the avatar with INVISIBLE, keeping its space. A bot shows
                // the launcher icon instead of initials and a picture.
                if (fileItem != null) {
                    if(!fileItem.isBot) {
                        avatarView.setAvatar(fileItem.initials, fileItem.avatarUrl, fileItem.isOnline);
                    }
                    else {
                        avatarView.setUserAvatarDrawable(R.drawable.ic_launcher_round);
                    }
                    avatarView.setVisibility(View.VISIBLE);
                } else {
                    avatarView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
        // This is the only link between a bind and the avatar; the avatar itself is set by the
        // observer.
        viewModel.setMessage(message);

        String title = message.entity.title;
        // With a title, the extra layout shows the title and the description, or the message text
        // when there is no description, and the bubble is hidden. Without a title, only the bubble is shown.
        if (title != null) {
            titleView.setText(title);
            if (message.entity.description != null) {
                descriptionView.setText(message.entity.description);
            } else {
                descriptionView.setText(message.entity.text);
            }

            extraLayout.setVisibility(View.VISIBLE);
            bubble.setVisibility(View.GONE);
        } else {
            extraLayout.setVisibility(View.GONE);
            bubble.setVisibility(View.VISIBLE);
        }
    }
}
