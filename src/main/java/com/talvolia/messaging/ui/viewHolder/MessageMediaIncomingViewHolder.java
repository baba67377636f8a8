/*
 * Incoming media row that shows the sender's avatar beside the content from
 * MessageMediaViewHolder. It gets the activity-scoped AttachmentViewModel keyed by this item
 * view's hash code and observes messageFile to update the avatar. onBind passes each message to
 * the view model after the base binding.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.chat.MessageItem;

import com.talvolia.messaging.ui.view.AvatarView;

import conversation.viewmodel.AttachmentViewModel;

import gov.ca.dmv.testbuddy.R;

public class MessageMediaIncomingViewHolder extends MessageMediaViewHolder {

    public AvatarView avatarView;

    public AttachmentViewModel viewModel;

    public MessageMediaIncomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        avatarView = (AvatarView) userAvatar;

        FragmentActivity activity = (FragmentActivity) itemView.getContext();

        viewModel = new ViewModelProvider(activity)
                .get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
        // A bot sender shows the launcher icon; a null value makes the avatar INVISIBLE, so the
        // layout keeps its space.
        viewModel.messageFile.observe(activity, userEntity -> {
            if (userEntity != null) {
                if (!userEntity.isBot) {
                    avatarView.setAvatar(userEntity.initials, userEntity.avatarUrl, userEntity.isOnline);
                } else {
                    avatarView.setUserAvatarDrawable(R.drawable.ic_launcher_round);
                }
                avatarView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        viewModel.setMessage(message);
    }
}
