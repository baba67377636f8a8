/*
 * Handles the logout result in the deep-link flow: it logs SUCCESS or ERROR, then ends the wrapped
 * activity with a matching result and message.
 */
package app.ui.callbacks;


import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;


// Shared adapter: each callback casts the wrapped object to the type it expects
public final class MultiCallbackAdapter implements BWApplication.LogoutListener {
    private final Object wrappedObject;

    public MultiCallbackAdapter(Object wrappedObject) {
        this.wrappedObject = wrappedObject;
    }

    @Override
    public final void onResult(boolean success) {
        // The wrapped object is always cast to DeepLinkActivity, so passing any other type fails
        // with ClassCastException on the first result.
        DeepLinkActivity deepLinkActivity = (DeepLinkActivity) this.wrappedObject;
        com.mivaren.context.Diag.d("DeepLinkActivity", new StringBuilder().append("Deep Link: logged out -> ")
                .append(success ? "SUCCESS" : "ERROR").toString());

        if (success) {
            deepLinkActivity.finishWithResult(true, "Logout success");
        } else {
            deepLinkActivity.finishWithResult(false, "Logout failed");
        }
    }

}
