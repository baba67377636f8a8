/*
 * Turns the result of posting a comment into a CommentCallback result. On success it builds a
 * local BWComment whose author is the app's "Me" string, and on failure it reports a fixed error
 * text.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.mivaren.context.CompletionListener;

import gov.ca.dmv.testbuddy.R;

import java.util.Calendar;

public class CommentPostListener implements CompletionListener {
	public final String comment;
	public final JobService2 owner;
	public final JobService2.CommentCallback callback;

	public CommentPostListener(JobService2 owner, String comment, JobService2.CommentCallback callback) {
		this.owner = owner;
		this.comment = comment;
		this.callback = callback;
	}

	@Override
	public void OnFail(int result, String message) {
		if (callback != null) {
			callback.onError("PostJobComment KO");
		}
	}

	@Override
	public void OnSuccess() {
		// The comment is built locally rather than read back, so its timestamp is the device time
		// at which success was reported.
		BWComment c = new BWComment(owner.context.getString(R.string.Me), Calendar.getInstance().getTimeInMillis(), comment);
		if (callback != null) {
			callback.onComment(c);
		}
	}
}
