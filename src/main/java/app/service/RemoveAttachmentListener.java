/*
 * Completes an attachment removal. On success, it removes the attachment at the given index from
 * the first cached job with the matching id, broadcasts the change and then tells the UI. On
 * failure, it posts a toast.
 */
package app.service;

import com.talvolia.datamodel.BWJob;
import com.mivaren.context.CompletionListener;

import app.ui.AttachmentHolder;
import app.ui.AttachmentDeletedRunnable;
import app.ui.ToastRunnable;

public class RemoveAttachmentListener implements CompletionListener {

	public final JobService2 jobService;
	public final int attachmentIndex;
	public final int jobId;
	public final JobService2.ProgressMarker callback;

	public RemoveAttachmentListener(JobService2 service, int index, int id, JobService2.ProgressMarker marker) {
		jobService = service;
		attachmentIndex = index;
		jobId = id;
		callback = marker;
	}

	@Override
	public void OnFail(int code, String message) {
		if (callback == null) {
			return;
		}
		// The marker must be an AttachmentHolder; any other type throws here.
		AttachmentHolder actions = (AttachmentHolder) callback;
		actions.fragment.runOnUi(new ToastRunnable(actions));
	}

	@Override
	public void OnSuccess() {
		// Synchronizing on the jobs list keeps the scan and removal from interleaving with other
		// code that locks the same list. If no job matches, nothing is broadcast, but the UI is
		// still told.
		synchronized (jobService.jobs) {
			for (BWJob job : jobService.jobs) {
				if (job.getId() == jobId) {
					job.removeAttachment(attachmentIndex);
					jobService.broadcastJobUpdated(jobId);
					break;
				}
			}
		}
		if (callback == null) {
			return;
		}
		AttachmentHolder actions = (AttachmentHolder) callback;
		actions.fragment.runOnUi(new AttachmentDeletedRunnable(actions));
	}
}
