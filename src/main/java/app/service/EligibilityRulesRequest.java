/*
 * Handles the reply to the extra identity field request. A received page is stored whole in the
 * account's preferences before the listener hears success. A failure stores nothing and passes
 * only the error message on.
 */
package app.service;

import com.talvolia.datamodel.PageIdentityExtraField;

import app.api.ApiCallback;
import app.api.ApiError;
import prefs.PreferenceStore;

/** Fetches the user's extra identity fields and keeps them under keyIdentityExtraFields. */
public class EligibilityRulesRequest implements ApiCallback<PageIdentityExtraField> {
    public final AccountManager accountManager;
    public final AccountManager.ConfigFetchListener listener;

    public EligibilityRulesRequest(AccountManager accountManager, AccountManager.ConfigFetchListener listener) {
        this.accountManager = accountManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(PageIdentityExtraField fields) {
        ((PreferenceStore) accountManager.prefs).putObject("keyIdentityExtraFields", fields);
        // Because the page is stored first, a listener that reads the preference on success sees
        // the new page.
        listener.onSuccess();
    }

    @Override
    public void onFailure(ApiError error) {
        listener.onError(error.message());
    }
}
