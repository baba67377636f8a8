/*
 * Mutable transfer progress for one sid; setProgress updates the counters and derives the status
 * from them.
 */
package media;

/**
 * Progress of a channel's media transfer (an upload or a consumption), published through
 * ChatService's LiveData: bytes done, bytes in all, and the status.
 */
public class ChannelState {

    public enum Status {
        _idle_, _progress_, _complete_, _error_
    }

    public final String sid;

    public long progress;

    public long total;

    /**
     * Bytes sent so far, as the upload progress listener reports them.
     */
    public long current;

    public Status status = Status._idle_;

    public ChannelState(String sid) {
        this.sid = sid;
    }

    public void setProgress(long progress, long total) {
        this.progress = progress;
        this.current = progress;
        this.total = total;
        // Complete needs a positive total: 1000 of 1000 is complete, while 500 of 1000 and 0 of 0
        // stay in progress.
        this.status = progress >= total && total > 0 ? Status._complete_ : Status._progress_;
    }
}
