/*
 * Reports a media transfer's progress by changing one shared ChannelState and posting it to the
 * LiveData at each stage: started, progress and completed. Observers receive the same instance
 * each time, so they read its latest fields. On completion, the message's entry is removed from
 * the chat service's consumptionStates map.
 */
package app.service;

import media.ChannelState;

import com.twilio.chat.ProgressListener;

/**
 * Listener reporting the progress of a media transfer to its observer.
 */
public class MediaProgressListener extends ProgressListener {
    public final androidx.lifecycle.MutableLiveData liveData;
    public final String messageSid;
    public final ChatService chatService;
    public final ChannelState progressState;
    public final long totalBytes;

    public MediaProgressListener(ChatService chatService, ChannelState progressState, long totalBytes,
                                 androidx.lifecycle.MutableLiveData liveData, String messageSid) {
        super();

        this.chatService = chatService;
        this.progressState = progressState;
        this.totalBytes = totalBytes;
        this.liveData = liveData;
        this.messageSid = messageSid;
    }

    @Override public void onStarted() {
        this.progressState.setProgress(0L, totalBytes);
        this.liveData.postValue(progressState);
    }

    /**
     * Each call also rewrites total from totalBytes. For example, progress 512 with totalBytes
     * 2048 posts progress 512 and total 2048.
     */
    @Override public void onProgress(long l) {
        this.progressState.progress = l;
        this.progressState.total = totalBytes;
        this.progressState.status = ChannelState.Status._progress_;
        this.liveData.postValue(progressState);
    }

    @Override public void onCompleted(String s) {
        // Progress is copied from the state's current total, so the posted state shows the
        // transfer as full.
        this.progressState.progress = this.progressState.total;
        this.progressState.status = ChannelState.Status._complete_;
        this.liveData.postValue(progressState);
        this.chatService.consumptionStates.remove(messageSid);
    }

}
