/*
 * Handles the user-account response. It copies non-empty first and last names into the session and
 * stores the customer and monitoring flags in both the session's store and its fields. It then
 * passes the account to the callback; errors are forwarded unchanged.
 */
package app.service;

import com.talvolia.datamodel.UserAccount;

import app.api.ApiCallback;
import app.api.ApiError;
import app.common.Account;
import util.StringUtils;

public class UserAccountCallback implements ApiCallback
{
    public final AuthService service;
    public final ApiCallback callback;

    public UserAccountCallback(AuthService authService,
                        ApiCallback cb)
    {
        service = authService;
        callback = cb;
    }

    @Override
    public void onError (ApiError e)
    {
        callback.onError(e);
    }

    @Override
    public void onSuccess(Object o)
    {
        UserAccount account = (UserAccount)o;
        String fNameResponse = account.getFirstName();
        String lNameResponse = account.getLastName();
        if (!StringUtils.isEmpty(fNameResponse))
        {
            service.session.setFirstName(fNameResponse);
        }
        if (!StringUtils.isEmpty(lNameResponse))
        {
            service.session.setLastName(lNameResponse);
        }

        Account profile = service.session;
        boolean isCustomer = account.isCustomer();
        // Locking the profile keeps each stored value and its field in step for other code that
        // locks the same object.
        synchronized (profile)
        {
            profile.store.putBoolean("a_cdb", isCustomer);
            profile.isCustomer = isCustomer;
        }

        profile = service.session;
        boolean hasMonitoring = account.isSdkMonitoring();
        synchronized (profile)
        {
            profile.store.putBoolean("a_mno", hasMonitoring);
            profile.monitorDrive = hasMonitoring;
        }

        // The callback receives the cast UserAccount, so it can read values that are not copied
        // here.
        callback.onSuccess(account);
    }
}
