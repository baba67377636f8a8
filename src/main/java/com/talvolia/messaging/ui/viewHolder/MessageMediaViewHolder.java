/*
 * Shows a media message as a placeholder: a generic file icon in the image slot, and the time
 * followed by an unsupported-file note in parentheses. The constructor loads the font, icon and
 * text once per holder. onBind first lets the library bind, then overwrites the image and the time
 * text, so every media message looks alike whatever its content.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.chat.MessageItem;
import app.common.TypefaceCache;

import androidx.core.content.ContextCompat;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.stfalcon.chatkit.utils.RoundedImageView;


import gov.ca.dmv.testbuddy.R;

public class MessageMediaViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageItem> {

    public String unsupportedFileText;
    public Drawable fileIcon;

    public MessageMediaViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        Typeface robotoRegular = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        time.setTypeface(robotoRegular);
        Context context = itemView.getContext();

        fileIcon = ContextCompat.getDrawable(context, R.drawable.ic_file_generic);
        unsupportedFileText = context.getString(R.string.unsupported_file);
    }

    @Override
    public void onBind(MessageItem message) {
        // The library bind runs first so the drawable and text set below are the final values;
        // running it afterwards would let it replace them.
        super.onBind(message);

        String text = DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME);
        image.setImageDrawable(fileIcon);
        // For a time formatted as 10:42, the label reads "10:42 (" plus the unsupported-file
        // string plus ")".
        time.setText(text + " (" + unsupportedFileText + ")");

        // setCorners(0,0,0,0) runs only when image is a RoundedImageView; other view types skip it.
        if (image instanceof RoundedImageView) {
            RoundedImageView imageView = ((RoundedImageView) this.image);
            imageView.setCorners(0,0,0,0);
        }
    }
}
