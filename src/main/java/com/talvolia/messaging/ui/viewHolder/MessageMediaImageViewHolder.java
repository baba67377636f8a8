/*
 * Shared base for image-message rows: it formats the time, rounds the corners by direction and
 * loads the image file with Picasso. The constructor observes fileResult on an activity-scoped
 * AttachmentViewModel keyed by the item view's hash code. onBind passes the message to that view
 * model as its last step. The observer loads each emitted file into the image view, resized and
 * center-cropped to a square.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.chat.MessageItem;
import app.common.TypefaceCache;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.stfalcon.chatkit.utils.RoundedImageView;

import conversation.viewmodel.AttachmentViewModel;

import gov.ca.dmv.testbuddy.R;

public class MessageMediaImageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageItem> {

    public int imageSize;

    public AttachmentViewModel viewModel;

    public MessageMediaImageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        Typeface regular = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        time.setTypeface(regular);

        FragmentActivity activity = (FragmentActivity) itemView.getContext();
        Picasso picasso = Picasso.get();

        float density = activity.getResources().getDisplayMetrics().density;
        // A 300 dp square in pixels, rounded; at density 3.0 it is 900 px.
        imageSize = Math.round(300 * density);

        Drawable placeholder = ContextCompat.getDrawable(activity, R.color.light_gray);

        viewModel = new ViewModelProvider(activity)
                .get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
        viewModel.fileResult.observe(activity, file -> {
            // The light gray color drawable shows until Picasso delivers the decoded, cropped
            // bitmap.
            picasso.load(file)
                    .placeholder(placeholder)
                    .resize(imageSize, imageSize)
                    .centerCrop()
                    .into(image);
        });
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        // Only messages whose user has isMe set count as outgoing; all others are treated as
        // incoming.
        boolean incoming = !message.getUser().isMe;

        String formattedTime = DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME);
        time.setText(formattedTime);

        // Rounding applies only when the layout's image is a RoundedImageView. Incoming messages
        // leave the fourth corner square and outgoing ones the third.
        if (image != null && image instanceof RoundedImageView) {
            ((RoundedImageView) image).setCorners(R.dimen.message_bubble_corners_radius,
                    R.dimen.message_bubble_corners_radius,
                    incoming ? R.dimen.message_bubble_corners_radius : 0,
                    incoming ? 0 : R.dimen.message_bubble_corners_radius);
        }

        // This view model instance is also the one the incoming subclass observes for the sender's
        // avatar.
        viewModel.setMessage(message);
    }
}
