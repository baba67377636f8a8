/*
 * Handles the reply to saving the identity extra fields. The server's result is ignored, and the
 * fields that were sent are cached as the new page before the listener hears success. A failure
 * caches nothing and passes the message on.
 */
package app.service;

import com.talvolia.datamodel.IdentityExtraField;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;

import java.util.ArrayList;

import app.api.ApiCallback;
import app.api.ApiError;
import prefs.PreferenceStore;

/** After the extra fields are saved, the cached keyIdentityExtraFields holds the values sent. */
public class ExtraFieldsSaveCallback implements ApiCallback<Object> {
    public final AccountManager accountManager;
    public final ArrayList<IdentityExtraField> extraFields;
    public final AccountManager.ConfigFetchListener listener;

    /**
     * extraFields must be the list that was sent, because that list is what gets cached.
     */
    public ExtraFieldsSaveCallback(AccountManager accountManager, ArrayList<IdentityExtraField> extraFields,
                                   AccountManager.ConfigFetchListener listener) {
        this.accountManager = accountManager;
        this.extraFields = extraFields;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        // Same {"results": [...]} shape as the page the server sends.
        ((PreferenceStore) accountManager.prefs).putObject("keyIdentityExtraFields",
                new PutIdentityExtraFieldsRequest(extraFields));
        // The cache is written before success is reported.
        listener.onSuccess();
    }

    @Override
    public void onFailure(ApiError error) {
        listener.onError(error.message());
    }
}
