/*
 * Handles the token-exchange result for the Vinli screen; both outcomes run on the UI thread and
 * dismiss progress first. Success finishes the activity with its result. Failure replaces the
 * scroll layout's content with a new login fragment that has an empty argument bundle.
 */
package app.ui.callbacks;

import android.os.Bundle;

import com.talvolia.activities.VinliActivity;

import app.service.VinliTokenStore;
import app.ui.VinliLoginFragment;
import app.api.ApiError;

public class VinliConnectionCallback implements VinliTokenStore.TokenCallback {

    private final VinliActivity vinliActivity;

    public VinliConnectionCallback(VinliActivity vinliActivity) {
        this.vinliActivity = vinliActivity;
    }

    @Override
    public void onSuccess() {
        vinliActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                vinliActivity.dismissProgress();
                vinliActivity.finishWithResult();
            }
        });
    }

    @Override
    public void onFail(ApiError error) {
        vinliActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                vinliActivity.dismissProgress();
                // Existing views are removed before the commit so that the new login fragment is
                // the only content in the container.
                vinliActivity.scrollLayout.removeAllViews();
                VinliLoginFragment vinliLoginFragment = new VinliLoginFragment();
                Bundle args = new Bundle();
                vinliLoginFragment.setArguments(args);
                vinliActivity.commitFragment(vinliActivity.scrollLayout.getId(), vinliLoginFragment, null);
            }
        });
    }
}
