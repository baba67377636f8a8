/*
 * Shared base for location-message rows: it shows a gray placeholder, asks the hosting map
 * activity to fetch a snapshot for the message's coordinates, and rounds the image corners by
 * message direction. The host is used only when the context is a MapActivityBase; otherwise
 * listener stays null and onBind does only the base binding. Each snapshot request carries a
 * LocationCallback built around this holder, which receives the result.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.chat.LocationData;
import app.chat.MessageItem;
import app.common.DrawableWrapper;
import app.common.TypefaceCache;
import app.ui.callbacks.MapActivityBase;

import callbacks.LocationCallback;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

import gov.ca.dmv.testbuddy.R;

import app.snapshots.PointSnapshotRequest;
import app.snapshots.SnapshotRequest;

public class MessageLocationViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public int maxWidth;
    public int maxHeight;

    public RoundedImageView imageView;
    public DrawableWrapper placeholderDrawable;

    public MapActivityBase listener;

    public MessageLocationViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        Typeface regular = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        time.setTypeface(regular);

        imageView = itemView.findViewById(R.id.image_view);

        Context context = itemView.getContext();
        if (context instanceof MapActivityBase) {
            // The activity doubles as snapshot fetcher and as the source of the current chat
            // identity.
            listener = (MapActivityBase) context;
        }

        // The snapshot is 75% of the screen width, with a height of width / 1.61. On a 1080 px
        // screen that gives 810 x 503.
        int componentWidth = context.getResources().getDisplayMetrics().widthPixels;
        maxWidth = (int) (componentWidth * 0.75);
        maxHeight = (int) (maxWidth / 1.61);

        placeholderDrawable = new DrawableWrapper(ContextCompat.getDrawable(context, R.color.light_gray));
        // Fixed bounds let the placeholder fill the full snapshot area before any image arrives.
        placeholderDrawable.setBounds(0, 0, maxWidth, maxHeight);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        if (listener != null && message != null) {

            LocationData location = message.entity.location;
            double lat = location.lat;
            double lng = location.lng;

            // Resets to the placeholder first, so a recycled row never shows the previous
            // message's map while the new one loads.
            imageView.setImageDrawable(placeholderDrawable);

            int width = maxWidth;
            int height = maxHeight;

            LocationCallback callback = new LocationCallback(this);
            SnapshotRequest request = null;
            // A latitude or longitude of exactly 0, or a zero size, sends fetchMarkerImage a null
            // request. Otherwise the request key joins the coordinates and size, for example
            // "37.5,-122.3@810x503".
            if (lat != 0 && lng != 0 && width != 0 && height != 0) {
                request = new PointSnapshotRequest(lat + "," + lng + "@" + width + "x" + height, width, height,
                        callback, lat, lng, null, 0);
            }

            listener.fetchMarkerImage(request);
        }

        if (listener != null) {
            String userId = listener.getChatService().currentIdentity;
            // Direction comes from comparing the sender id with the chat service's current
            // identity. The third corner argument gets the radius for incoming messages and the
            // fourth for outgoing, which leaves the other corner square.
            boolean incoming = !message.getUser().id.equals(userId);
            imageView.setCorners(R.dimen.message_bubble_corners_radius,
                    R.dimen.message_bubble_corners_radius,
                    incoming ? R.dimen.message_bubble_corners_radius : 0,
                    incoming ? 0 : R.dimen.message_bubble_corners_radius);
        }
    }

    @Override
    public void finalize() {

    }
}
