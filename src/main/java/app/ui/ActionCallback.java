/*
 * Reports the result of a trip tag request back to its TripTagFragment, doing the view work
 * through the fragment's runOnUi. On success the item becomes the fragment's selectedTag before
 * the progress dialog closes and the screen goes back. On failure the dialog closes and the
 * earlier selectedTag is highlighted again.
 */
package app.ui;

import app.service.TripService;
import app.ui.callbacks.BaseTTActivity;

public class ActionCallback implements TripService.TagCallback {
    public final TripTagFragment fragment;
    public final TripTagFragment.TripTag item;

    public ActionCallback(TripTagFragment fragment, TripTagFragment.TripTag item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onSuccess() {
        fragment.selectedTag = item;
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                ((BaseTTActivity) fragment.getActivity()).onBackPressed();
            }
        });

    }

    @Override
    public void onFail(String description) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                fragment.highlightTag(fragment.selectedTag);
            }
        });
    }
}
