/*
 * Click handler that finishes the owner fragment's activity with its result; it does nothing when
 * the activity is absent or not a BaseTTActivity.
 */
package app.ui;

import android.view.View;

import app.ui.callbacks.BaseTTActivity;

public class NavigationClickListener implements View.OnClickListener {
    public final HeaderFragment owner;

    public NavigationClickListener(HeaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // instanceof is false for null, so a click after the fragment is detached is ignored.
        if (owner.getActivity() instanceof BaseTTActivity) {
            ((BaseTTActivity) owner.getActivity()).finishWithResult();
        }
    }
}
