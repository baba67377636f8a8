/*
 * Turns chat media transfer events into updates of the adapter's shared channelState and posts
 * that same object to the adapter's callback after each change. Start sets 0 of total, each
 * progress event sets the byte count, and completion sets total of total.
 */
package app.service;

import com.twilio.chat.ProgressListener;

import media.ChannelState;

public class ProgressReporter extends ProgressListener
{
    public final LinkAdapter owner;
    public final long total;

    public ProgressReporter(LinkAdapter adapter, long totalBytes)
    {
        owner = adapter;
        total = totalBytes;
    }

    @Override
    public void onCompleted(String s)
    {
        owner.channelState.setProgress(total, total);

        owner.callback.postValue(owner.channelState);
    }

    @Override
    public void onProgress(long b)
    {
        ChannelState state = owner.channelState;
        // The byte count is stored as given, so with a total of 1000 and b of 250 the state shows
        // 250 of 1000.
        state.progress = b;
        state.total = total;
        state.status = ChannelState.Status._progress_;
        owner.callback.postValue(state);
    }

    @Override
    public void onStarted()
    {
        owner.channelState.setProgress(0L, total);

        owner.callback.postValue(owner.channelState);
    }
}
