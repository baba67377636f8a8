/*
 * On success, builds a local BWComment for the posted text, authored as the R.string.Me string and
 * stamped with the current time, and hands it to the callback. On failure it sends a fixed
 * message.
 */
package app.service;

import android.content.Context;

import com.talvolia.datamodel.BWComment;
import com.mivaren.context.CompletionListener;

import gov.ca.dmv.testbuddy.R;

import java.util.Calendar;

/**
 * Completion handler for posting an identity comment.
 */
public class IdentityCommentListener implements CompletionListener {
    public final JobService2.CommentCallback callback;
    public final String commentText;
    public final JobService2 commentService;

    public IdentityCommentListener(JobService2 commentService, String commentText, JobService2.CommentCallback callback) {
        this.commentService = commentService;
        this.commentText = commentText;
        this.callback = callback;
    }

    @Override public void OnFail(int i, String s) {
        if (null != callback) {
            // The failure code and message are dropped, so the callback receives the same text for
            // every failure.
            callback.onError("PostIdentityComment KO");
        }
    }

    @Override public void OnSuccess() {
        Context context = commentService.context;
        BWComment comment = new BWComment(context.getString(R.string.Me),
                Calendar.getInstance().getTimeInMillis(), commentText);
        if (null != callback) {
            callback.onComment(comment);
        }
    }

}
