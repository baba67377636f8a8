/*
 * Drives the account jobs A6 to A9 on a device where an account is already stored or gets signed
 * in. Deep links are opened as another app would open them, and each one's result intent is read.
 * Session checks are triggered by changing values at the backend or moving AccountManager's
 * timestamp back. Edits go through the settings and form screens and are checked against both the
 * backend's user map and the stored Account. Every test restarts the backend from the seed shared
 * with AccountJobsTest.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.common.Account;
import app.service.AccountManager;
import app.service.ServiceFactory;

import backend.BackendServer;

import com.google.gson.JsonObject;

import gov.ca.dmv.testbuddy.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppHost;

/**
 * Jobs A6 to A9 on a signed-in app: deep link login and logout, staying signed in (stale login, 401), editing the
 * account and the extra identity fields.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionJobsTest {

    /** Each test is a new process on a new device, with the backend as the seed has it. */
    @Before
    public void newProcess() throws Exception {
        // Same seed as AccountJobsTest, so the same users and passwords exist in every test.
        AppHost.startBackend(AccountJobsTest.SEED);
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    /** Opens the deep link as another app does and returns the result it gave back. */
    static Intent deepLink(String uri) {
        // The intent is made explicit for DeepLinkActivity, so it reaches that activity without
        // intent resolution; the link text itself still goes through as the data.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        link.setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // The activity finishes once it has handled the link, and only then has it set the result
        // returned below.
        AppHost.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    /** From the first tab to Settings through the tab bar. */
    static Activity settings() throws Exception {
        Activity jobs = AppHost.signIn(AppHost.seed(AccountJobsTest.SEED));
        // Clicking the settings tab asks for the settings screen as the next intent, which is
        // opened and returned.
        AppHost.find(jobs, "layout_settings").performClick();
        return AppHost.open(AppHost.next());
    }

    static void tap(Activity activity, String text) {
        View row = AccountJobsTest.findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + AppHost.texts(activity.getWindow().getDecorView()), row);
        // Climbs from the matching text view to the nearest ancestor with a click listener, since
        // list rows often hold the listener on the container.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppHost.settle();
    }

    /**
     * A6: a login link signs the identity in (registering it the first time) and a logout link signs it out; each
     * returns success and a message. The same identity can link again.
     */
    @Test
    public void deepLinksLogInAndOut() throws Exception {
        AppHost.prepareDevice(AppHost.seed(AccountJobsTest.SEED));
        String login = "app://app.deep.link/login?identity=driver7&checkPermissions=false";

        Intent result = deepLink(login);
        assertEquals("Login success", result.getStringExtra("message"));
        assertTrue(result.getBooleanExtra("success", false));
        // The first login with an unknown identity registers it at the backend under that
        // identity.
        assertNotNull(BackendServer.instance.users.get("driver7"));
        Account account = Account.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("driver7", account.getUsername());
        assertTrue(account.isLoggedIn());

        result = deepLink("app://app.deep.link/logout");
        assertEquals("Logout success", result.getStringExtra("message"));
        assertFalse(account.isLoggedIn());

        // The same identity logs in again after its logout, with no second registration needed.
        result = deepLink(login);
        assertEquals("Login success", result.getStringExtra("message"));
        assertTrue(account.isLoggedIn());

        // Another identity: the signed-in one is signed out first.
        result = deepLink("app://app.deep.link/login?identity=driver8&checkPermissions=false");
        assertEquals("Login success", result.getStringExtra("message"));
        assertEquals("driver8", account.getUsername());

        // A login link with no identity fails: success is false and the message says the Uri is
        // not valid.
        result = deepLink("app://app.deep.link/login");
        assertFalse(result.getBooleanExtra("success", true));
        assertEquals("The Uri is not valid", result.getStringExtra("message"));
    }

    /**
     * A7: when the stored login stops working (the password was changed elsewhere), the tab's stale-login check
     * opens the re-login screen with the error and the username; the new password gets the app going again.
     */
    @Test
    public void staleLoginThatFailsOpensReLoginAndRecovers() throws Exception {
        Activity jobs = AppHost.signIn(AppHost.seed(AccountJobsTest.SEED));
        // The password changes only at the backend, so the stored login now fails the next time it
        // is used.
        BackendServer.instance.users.get("dana@fleet.test").addProperty("password", "driver789");
        // Within five minutes of the last login the tab does not log in again.
        AppHost.open(new Intent(jobs, JobsActivity.class));
        // The tab reopened straight after sign-in asks for no next screen, because the last login
        // is less than five minutes old.
        assertNull(AppHost.next());
        // Five minutes later the tab comes back to the front.
        ((AccountManager) ServiceFactory.getInstance(jobs).getService(23)).lastUpdate -= 300001L;
        // With the last update moved back 300001 ms, one more than the 300000 in five minutes,
        // reopening the tab runs the stale-login check, which fails against the changed password.
        AppHost.open(new Intent(jobs, JobsActivity.class));

        Intent next = AppHost.next();
        assertEquals(ReLoginActivity.class.getName(), next.getComponent().getClassName());
        // The re-login screen gets the backend's 400 as KeyErrorCode and shows the error with the
        // username filled in; the sign-up link is hidden there.
        assertEquals(400, next.getIntExtra("KeyErrorCode", 0));
        Activity relogin = AppHost.open(next);
        AccountJobsTest.dialogWith("Invalid username or password").dismiss();
        EditText user = (EditText) AppHost.find(relogin, "username_edit_text");
        assertEquals("dana@fleet.test", user.getText().toString());
        assertFalse(AppHost.find(relogin, "sign_up").isShown());

        AccountJobsTest.type(relogin, "password_edit_text", "driver789");
        AccountJobsTest.click(relogin, "sign_in_button");
        Activity first = AccountJobsTest.follow(AppHost.next());
        assertEquals(JobsActivity.class, first.getClass());
        // The stored password is replaced by the one that succeeded.
        assertEquals("driver789", Account.getInstance(first).getPassword());
    }

    /** A8: Settings > account changes the username and password at the backend and in the stored account. */
    @Test
    public void editAccountChangesUsernameAndPassword() throws Exception {
        Activity settings = settings();
        tap(settings, "dana@fleet.test");
        Activity edit = AppHost.open(AppHost.next());
        assertEquals(UserAccountActivity.class, edit.getClass());

        AccountJobsTest.type(edit, "id_edit_text_username", "dana.reyes@fleet.test");
        AccountJobsTest.type(edit, "id_edit_text_password", "newpass1");
        // The confirmation differs from the password, so the validation dialog is shown and
        // nothing is sent.
        AccountJobsTest.type(edit, "id_edit_text_password_confirm", "newpass2");
        AccountJobsTest.click(edit, "id_button_ok");
        AccountJobsTest.dialogWith(edit.getString(R.string.error_update_user_account_validation)).dismiss();

        AccountJobsTest.type(edit, "id_edit_text_password_confirm", "newpass1");
        AccountJobsTest.click(edit, "id_button_ok");
        // The screen finishes itself after a successful update, which the wait uses as the sign
        // that the backend call returned.
        AppHost.waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        // The backend now keys the user under the new username.
        JsonObject user = BackendServer.instance.users.get("dana.reyes@fleet.test");
        assertNotNull(user);
        assertEquals("newpass1", user.get("password").getAsString());
        Account account = Account.getInstance(edit);
        assertEquals("dana.reyes@fleet.test", account.getUsername());
        assertEquals("newpass1", account.getPassword());
        // The username list in cachedAccounts swaps the old name for the new one.
        assertTrue(account.cachedAccounts.contains("dana.reyes@fleet.test"));
        assertFalse(account.cachedAccounts.contains("dana@fleet.test"));
    }

    /**
     * A9: a user whose fleet configures extra identity fields and who never gave them is asked for them at the
     * start; a value that breaks the field's pattern is refused, a good one is saved at the backend and the start
     * goes on. A7: the save meets a session the backend has dropped (401), logs in again and is sent once more.
     */
    @Test
    public void extraFieldsAreAskedAtTheStartCheckedAndSaved() throws Exception {
        JSONObject seed = AppHost.seed(AccountJobsTest.SEED);
        // Replaces the seed's login with a user whose fleet configures an extra identity field
        // this user has never filled in, so sign-in stops on the extra-fields screen.
        seed.put("login", new JSONObject().put("username", "kim@fleet.test").put("password", "driver789"));
        Activity extra = AppHost.signIn(seed);
        assertEquals(IdentityExtraFieldsActivity.class, extra.getClass());
        assertNotNull(AccountJobsTest.findText(extra.getWindow().getDecorView(), "Licence number"));

        AccountJobsTest.type(extra, "id_edit_text", "x12");
        AccountJobsTest.click(extra, "button_next");
        AccountJobsTest.dialogWith(extra.getString(R.string.extra_info_form_error)).dismiss();
        JsonObject user = BackendServer.instance.users.get("kim@fleet.test");
        // The value broke the field's pattern, so the form showed an error and the backend still
        // has no identityFields for the user.
        assertFalse(user.has("identityFields"));

        Account account = Account.getInstance(extra);
        String token = account.accessToken;
        // Clearing the backend's tokens invalidates the session, so the save below gets a 401,
        // logs in again and is sent a second time.
        BackendServer.instance.tokens.clear();
        AccountJobsTest.type(extra, "id_edit_text", "D1234567");
        AccountJobsTest.click(extra, "button_next");

        assertEquals("D1234567", user.getAsJsonArray("identityFields").get(0).getAsJsonObject()
                .get("stringValue").getAsString());
        // The stored access token changed, which shows the save went through a new login.
        assertNotEquals(token, account.accessToken);
        assertEquals(JobsActivity.class, AccountJobsTest.follow(AppHost.next()).getClass());
    }
}
