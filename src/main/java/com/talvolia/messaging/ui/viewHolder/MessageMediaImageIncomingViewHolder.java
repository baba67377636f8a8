/*
 * Incoming image-message row that adds the sender's avatar to the base image row. It fetches the
 * activity-scoped AttachmentViewModel with the same item-view hash code key that
 * MessageMediaImageViewHolder uses. Both holders therefore share one instance, which the base
 * onBind feeds through setMessage.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.chat.MessageItem;

import com.talvolia.messaging.ui.view.AvatarView;

import conversation.viewmodel.AttachmentViewModel;

import gov.ca.dmv.testbuddy.R;

public class MessageMediaImageIncomingViewHolder extends MessageMediaImageViewHolder {

    public AvatarView avatarView;

    public MessageMediaImageIncomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        avatarView = (AvatarView) userAvatar;

        FragmentActivity activity = (FragmentActivity) itemView.getContext();
        AttachmentViewModel viewModel = new ViewModelProvider(activity)
                .get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
        // A bot sender shows the launcher icon; a null value hides the avatar with INVISIBLE, so
        // its space stays reserved.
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
    }
}
