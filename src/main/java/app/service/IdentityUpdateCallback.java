/*
 * First step of an identity update. When the preceding call succeeds, it sends a
 * PutMyIdentityRequest built from the stored values and the service's username.
 * ProfileUpdateCallback then copies the non-empty values into the session and finishes on the same
 * callback. An error at this step goes straight to that callback.
 */
package app.service;

import com.talvolia.datamodel.Authentication;
import com.talvolia.network.tl.body.PutMyIdentityRequest;

import app.api.ApiCallback;
import app.api.ApiError;

public class IdentityUpdateCallback implements ApiCallback
{
    public final AuthService service;
    public final ApiCallback callback;
    public final String firstName;
    public final String lastName;
    public final String identityA;
    public final String identityB;
    public final String identityC;

    public IdentityUpdateCallback (AuthService authService,
                            String idA,
                            String idB,
                            String fName,
                            String lName,
                            String idC,
                            ApiCallback cb)
    {
        service = authService;
        identityA = idA;
        identityB = idB;
        firstName = fName;
        lastName = lName;
        identityC = idC;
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
        // The result must be an Authentication or the cast throws; the value is not used after
        // that.
        Authentication authentication = (Authentication)o;

        PutMyIdentityRequest request = new PutMyIdentityRequest(
                identityA,
                identityB,
                firstName,
                lastName,
                service.username);

        // Passing this lets the follow-up callback read the stored names and identities and reach
        // the original callback.
        service.apiClient.putMyIdentity(
                request,
                new ProfileUpdateCallback(this));
    }
}
