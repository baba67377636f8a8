/*
 * Second step of the identity update started by IdentityUpdateCallback. After the profile call
 * succeeds, it stores each non-empty value from the parent into the session and then passes the
 * result to the parent's callback. An error goes straight to that callback.
 */
package app.service;

import app.api.ApiCallback;
import app.api.ApiError;
import util.StringUtils;

public class ProfileUpdateCallback implements ApiCallback<Object>
{
    public final IdentityUpdateCallback parent;

    public ProfileUpdateCallback(IdentityUpdateCallback p)
    {
        parent = p;
    }

    @Override
    public void onError (ApiError e)
    {
        parent.callback.onError(e);
    }

    @Override
    public void onSuccess(Object o)
    {
        // An empty or missing value leaves its session field as it was. identityC is stored as the
        // language, identityA as the username and identityB as the password.
        if (!StringUtils.isEmpty(parent.firstName))
        {
            parent.service.session.setFirstName(parent.firstName);
        }

        if (!StringUtils.isEmpty(parent.lastName))
        {
            parent.service.session.setLastName(parent.lastName);
        }

        if (!StringUtils.isEmpty(parent.identityC))
        {
            parent.service.session.setLanguage(parent.identityC);
        }

        if (!StringUtils.isEmpty(parent.identityA))
        {
            parent.service.session.setUsername(parent.identityA);
        }

        if (!StringUtils.isEmpty(parent.identityB))
        {
            parent.service.session.setPassword(parent.identityB);
        }

        parent.callback.onSuccess(o);
    }

}
