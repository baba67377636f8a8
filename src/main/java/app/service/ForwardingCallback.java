package app.service;

/**
 * Passes the theme service's completion on to the owning LoadCallback's listener, if one is set.
 */
public class ForwardingCallback implements ThemeService.ThemeDoneListener {
	public final LoadCallback owner;

	public ForwardingCallback(LoadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onDone() {
		if (owner.listener != null) {
			owner.listener.onComplete();
		}
	}
};
