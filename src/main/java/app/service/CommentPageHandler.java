/*
 * Turns one page of query results into BWComment objects tied to the stored tripId and the comment
 * service's context, then hands the whole list to the callback. A failure becomes a short error
 * string.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.mivaren.context.Comment;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

public class CommentPageHandler implements PaginatedQueryHandler {
    public final JobService2.CommentsCallback callback;
    public final int tripId;
    public final JobService2 commentService;

    public CommentPageHandler(JobService2 commentService, int tripId, JobService2.CommentsCallback callback) {
        this.commentService = commentService;
        this.tripId = tripId;
        this.callback = callback;
    }

    /**
     * page, pageCount and totalCount are not used. data must be an ArrayList of Comment; an empty
     * one yields an empty list for the callback.
     */
    @Override public void Result(int page, int pageCount, int totalCount, Object data) {
        ArrayList<BWComment> outComments = new ArrayList<>();

        ArrayList<Comment> comments = (ArrayList<Comment>)data;
        for (Comment entry : comments) {
            BWComment c = new BWComment(commentService.context, entry,
                    tripId);
            outComments.add(c);
        }

        if (null != callback) {
            callback.onComments(outComments);
        }
    }

    @Override public void OnFail(int code, String message) {
        if (null != callback) {
            // The message is 21, a slash, then the code, so code 404 gives "21/404".
            callback.onError(String.valueOf(21) + "/" + String.valueOf(code));
        }
    }

}
