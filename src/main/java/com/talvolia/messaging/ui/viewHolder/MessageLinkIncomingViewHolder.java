/*
 * Incoming link-message row that adds the title, the description and the sender's avatar around
 * the link preview. The constructor gets an AttachmentViewModel scoped to the activity and keyed
 * by this item view's hash code, and observes its messageFile data to set or hide the avatar.
 * onBind runs the base link binding, passes the message to the view model, then shows or hides
 * each text view. The casts to AvatarView and FragmentActivity must hold for the layout and the
 * host.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.chat.MessageEntity;
import app.chat.MessageItem;
import app.common.TypefaceCache;

import com.talvolia.messaging.ui.view.AvatarView;

import conversation.viewmodel.AttachmentViewModel;

import util.StringUtils;

import gov.ca.dmv.testbuddy.R;

public class MessageLinkIncomingViewHolder extends MessageLinkViewHolder {

    public TextView titleView;
    public TextView descriptionView;
    public AvatarView avatarView;

    public AttachmentViewModel viewModel;

    public MessageLinkIncomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        // The chatkit base holder supplies userAvatar; this layout must declare it as an
        // AvatarView.
        avatarView = (AvatarView) userAvatar;

        Typeface regular = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        Typeface bold = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");

        titleView = itemView.findViewById(R.id.tv_main_title);
        titleView.setTypeface(bold);
        descriptionView = itemView.findViewById(R.id.tv_main_description);
        descriptionView.setTypeface(regular);

        FragmentActivity activity = (FragmentActivity) itemView.getContext();
        // The key is per item view, so each row view has its own view model, kept in the
        // activity's store for as long as the activity lives.
        viewModel = new ViewModelProvider(activity).get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
        // A bot sender shows the launcher icon and anyone else shows their initials or photo. A
        // null value makes the avatar INVISIBLE, so its space stays reserved.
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

        // Gives the view model the new message so the avatar observer can update for this row.
        viewModel.setMessage(message);

        MessageEntity entity = message.entity;

        String title = entity.title;
        String description = entity.description;

        // Null or empty title and description are set to GONE rather than left blank, so the
        // bubble shrinks.
        if (!StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }
}
