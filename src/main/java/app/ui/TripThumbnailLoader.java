package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.talvolia.datamodel.BWTrip;

import app.images.BitmapLoadListener;

/**
 * Shows a trip's thumbnail in a card, and on a load error queues a request for the trip's image.
 * Each step first checks that the card's holder still shows the same trip, since the card may have
 * been rebound. Requests go to the front of the adapter's pending deque. Any earlier request for
 * the same trip id is dropped, and when the deque is full its last entry is removed. The adapter's
 * queue is then started.
 */
class TripThumbnailLoader implements BitmapLoadListener
{
    private final TripCardAdapter loader;
    private final BWTrip trip;
    private final TripCardAdapter.ViewHolder holder;
    private final ImageView imageView;

    TripThumbnailLoader(TripCardAdapter loader, BWTrip trip, TripCardAdapter.ViewHolder holder, ImageView imageView)
    {
        this.loader = loader;
        this.trip = trip;
        this.holder = holder;
        this.imageView = imageView;
    }

    public void onBitmapLoaded(Bitmap bitmap)
    {
        // The holder may have been rebound while loading; a bitmap for another trip is ignored.
        if (trip != holder.trip)
            return;

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    public void onBitmapError(String url)
    {
        if (trip != holder.trip)
            return;

        // queue a request for the trip's image, replacing any pending request for the same trip
        TripCardAdapter.TripRequest tripRequest = loader.new TripRequest(trip, new TripCardAdapter.TripCallback()
        {
            public void onBitmapReady(final Bitmap bitmap)
            {
                if (bitmap == null)
                    return;

                // The check repeats here and again on the UI thread, because the holder can change
                // between each step.
                if (trip != holder.trip)
                    return;

                loader.activity.runOnUi(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (trip != holder.trip)
                            return;

                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                });

            }
        });

        tripRequest.trip.getId().toString();
        // Only the first pending request with this trip's id is removed before the new one is
        // queued.
        for (TripCardAdapter.TripRequest pending : loader.pendingQueue)
        {
            if (pending.trip.getId().equals(tripRequest.trip.getId()))
            {
                loader.pendingQueue.remove(pending);
                break;
            }
        }

        // With no capacity left, the entry at the tail is dropped. The new request then goes to
        // the head, so the newest request comes first.
        if (loader.pendingQueue.remainingCapacity() == 0)
            loader.pendingQueue.pollLast();

        loader.pendingQueue.offerFirst(tripRequest);
        loader.startQueue();
    }
}
