/*
 * Calls ChatService.stop(false) on owner, then clears owner's timeoutTask.
 */
package app.service;

public class ResetRunnable implements Runnable {
	public final ChatService owner;

	public ResetRunnable(ChatService owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.stop(false);
		owner.timeoutTask = null;
	}
}
