/*
 * Reports a failed place search with the error dialog, but only while the failing query is still
 * the fragment's lastQuery; failures of queries the user has already replaced are dropped
 * silently.
 */
package app.addjourney;

import dialogs.ErrorDialogs;

import com.google.android.gms.tasks.OnFailureListener;

public class SearchFailureListener implements OnFailureListener {
    public final AddJourneyFragment fragment;
    public final String query;

    public SearchFailureListener(AddJourneyFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onFailure(Exception e) {

        // Abort if this is no longer the latest query
        if (!query.equals(fragment.lastQuery)) {
            return;
        }

        ErrorDialogs.show(fragment.getContext());
    }
}
