/*
 * Handles the registration result in the deep-link flow. A failure is logged and ends the activity
 * with a false result and a message; success logs the login and goes on to the activity's
 * phone-state permission check.
 */
package app.ui.callbacks;

import com.talvolia.activities.DeepLinkActivity;
import com.mivaren.context.Diag;

import app.service.AccountManager;
import app.api.ApiError;

public class DeepLinkRegistrationCallback implements AccountManager.RegisterListener {

    private final DeepLinkActivity deepLinkActivity;
    private final String sessionToken;

    public DeepLinkRegistrationCallback(DeepLinkActivity deepLinkActivity, String sessionToken) {
        this.deepLinkActivity = deepLinkActivity;
        this.sessionToken = sessionToken;
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error is logged as an empty string instead of throwing.
        Diag.d("DeepLinkActivity", new StringBuilder().append("Deep Link: registration failed: ")
                .append(error == null ? "" : error.toString()).toString());
        deepLinkActivity.finishWithResult(false, "Registration failed");
    }

    @Override
    public void onSuccess() {
        Diag.d("DeepLinkActivity", "Deep Link: logged in");
        DeepLinkActivity.checkReadPhoneStatePermission(deepLinkActivity);
    }
}
