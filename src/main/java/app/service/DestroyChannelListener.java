/*
 * Each status result decrements the pending count of the tracker shared through holder, and the
 * result that brings it to zero decides the outcome. If no operation failed, onCompleted gets the
 * channel sid; otherwise the channel is destroyed and onFailure runs.
 */
package app.service;

import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

/* When the last pending operation finishes, reports success or destroys the channel if any failed. */
public class DestroyChannelListener extends StatusListener {
    public final ChannelMemberAdder holder;
    public final Channel channel;

    public DestroyChannelListener(ChannelMemberAdder holder, Channel channel) {
        this.holder = holder;
        this.channel = channel;
    }

    @Override
    public void onSuccess() {
        ChatService.DestroyTracker tracker = holder.tracker;
        // Example: with pendingCount 2, the first success leaves 1 and does nothing; the second
        // reaches 0 and reports.
        if (--tracker.pendingCount == 0) {
            if (!tracker.failed) {
                tracker.onCompleted(channel.getSid());
            } else {
                channel.destroy(null);
                tracker.onFailure();
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        ChatService.DestroyTracker tracker = holder.tracker;
        // failed is set before the count check, so a failure that is not last still makes the
        // final success destroy the channel.
        tracker.failed = true;
        if (--tracker.pendingCount == 0) {
            channel.destroy(null);
            tracker.onFailure();
        }
    }

}
