/*
 * Snapshot listener bound to one message row's view holder. It writes the rendered bitmap into the
 * holder's image view.
 */
package callbacks;

import android.graphics.Bitmap;

import app.snapshots.SnapshotRequest;

import com.talvolia.messaging.ui.viewHolder.MessageLocationViewHolder;

/**
 * Shows the map image of a location message in its row once it is rendered; without an image the
 * placeholder stays.
 */
public class LocationCallback implements SnapshotRequest.Listener {
    public final MessageLocationViewHolder holder;

    public LocationCallback(MessageLocationViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        // A null bitmap leaves whatever the image view already shows.
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
        }
    }
}
