package app.ui.callbacks;

import com.talvolia.activities.DeepLinkActivity;

import app.service.AccountManager;
import errors.ApiError;

public class DeepLinkRegistrationCallback implements AccountManager.RegisterListener {

    private final DeepLinkActivity deepLinkActivity;
    private final String sessionToken;

    public DeepLinkRegistrationCallback(DeepLinkActivity deepLinkActivity, String sessionToken) {
        this.deepLinkActivity = deepLinkActivity;
        this.sessionToken = sessionToken;
    }

    @Override
    public void onFail(ApiError error) {
        androidx.fragment.app.a_2.h(android.support.v4.media.a_2.b("Deep Link: registration failed: "),
                error == null ? "" : error.toString(), "DeepLinkActivity");
        // Failure ends the deep link with a false result.
        deepLinkActivity.finishWithResult(false, "Registration failed");
    }

    @Override
    public void onSuccess() {
        androidx.fragment.app.a_2.h(android.support.v4.media.a_2.b("Deep Link: logged in as -> "), sessionToken,
                "DeepLinkActivity");
        // Success does not finish the activity. It continues with the phone-state permission
        // check.
        DeepLinkActivity.checkReadPhoneStatePermission(deepLinkActivity);
    }
}
