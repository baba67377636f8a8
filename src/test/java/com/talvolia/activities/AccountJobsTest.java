/*
 * Drives the account jobs A2 to A5 through the real screens, starting on a device with no stored
 * account. Each test restarts the backend from the seed file and reaches the welcome screen
 * through the launcher. It then types into the form fields by id, clicks, and reads the outcome in
 * three places: the next intent the app asked for, the dialogs shown, and the backend's user map.
 * AppHost.settle after each click and waitFor on dialogs let asynchronous work finish before the
 * asserts. Tests that turn on features in ConfigReader.properties remove them again so later tests
 * run with the defaults.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.common.Account;
import app.common.ConfigReader;
import app.util.CacheTypeConverter;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.mivaren.context.Engine;

import gov.ca.dmv.testbuddy.R;

import prefs.PreferenceStore;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import start.AppHost;

/**
 * Jobs A2 to A5 from the launcher of a device with no account: sign up, log in (with the account picker and the
 * -100 sign-out), forgot password, guest and device accounts. Sign-up and login go through AccountManager as the
 * forms call it, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Also used by AccountSessionJobsTest, so both classes start from the same backend users.
     */
    static final String SEED = "src/test/resources/acct-seed.json";

    /** Each test is a new process on a new device, with the backend as the seed has it. */
    @Before
    public void newProcess() throws Exception {
        // Runs before every test, so users changed at the backend by one test, such as a new
        // sign-up or a changed password, are gone in the next.
        AppHost.startBackend(SEED);
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    /** The launcher of a device with no stored account: it opens the welcome screen. */
    static Activity welcome() throws Exception {
        // The launcher must ask for the sign-up-or-login screen first; any other first step fails
        // here before the screen is opened.
        AppHost.prepareDevice(AppHost.seed(SEED));
        AppHost.open(AppHost.launchIntent());
        Intent next = AppHost.next();
        assertEquals(SignUpOrLoginActivity.class.getName(), next.getComponent().getClassName());
        return AppHost.open(next);
    }

    /** Opens each screen the app asks for until one asks for nothing more; returns the last. */
    static Activity follow(Intent intent) throws Exception {
        // Returns null when the first intent is already null; the bound of 12 stops a cycle of
        // screens that keep asking for one another from running forever.
        Activity activity = null;
        for (int i = 0; intent != null && i < 12; i++) {
            activity = AppHost.open(intent);
            intent = AppHost.next();
        }
        return activity;
    }

    static void type(Activity activity, String id, String text) {
        ((EditText) AppHost.find(activity, id)).setText(text);
    }

    static void click(Activity activity, String id) {
        AppHost.find(activity, id).performClick();
        // Settling after each click lets the request started by the click and the screen or dialog
        // it leads to show up before the test looks.
        AppHost.settle();
    }

    /** Waits for a dialog showing this text. */
    static Dialog dialogWith(String text) {
        AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text);
        });
        // Checked again after the wait, so a wait that ran out fails with the texts actually shown
        // instead of passing on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()) + " lacks " + text,
                AppHost.texts(dialog.getWindow().getDecorView()).contains(text));
        return dialog;
    }

    static JsonObject backendUser(String name) {
        // The backend's user map is keyed by username, so this returns null for an address that
        // has no account.
        return BackendServer.instance.users.get(name);
    }

    /**
     * A2: the welcome screen's sign-up form registers the person and starts the app with the new account; an address
     * already taken is refused.
     */
    @Test
    public void signUpRegistersAndStartsTheApp() throws Exception {
        Activity activity = welcome();
        click(activity, "get_Started_now_button");
        type(activity, "edit_text_signup_firstname", "Lee");
        type(activity, "edit_text_signup_lastname", "Park");
        type(activity, "email_edit_text", "dana@fleet.test");
        type(activity, "password_edit_text", "lee-secret");
        type(activity, "confirm_password_edit_text", "lee-secret");
        click(activity, "signup_button");
        // An address that has an account already is refused with the server's message.
        dialogWith("User already exists").dismiss();
        assertNull(AppHost.next());

        // Only the address changes; the names and passwords typed before are kept in the form.
        type(activity, "email_edit_text", "lee@fleet.test");
        click(activity, "signup_button");

        JsonObject user = backendUser("lee@fleet.test");
        assertNotNull(user);
        assertEquals("Lee", user.get("firstName").getAsString());
        // The backend keeps the password exactly as typed, which is what lets the later logins
        // check it directly.
        assertEquals("lee-secret", user.get("password").getAsString());
        Account account = Account.getInstance(activity);
        assertEquals("lee@fleet.test", account.getUsername());
        assertEquals("Lee", account.firstName);

        // Follows the screens after sign-up until the app stops asking, which must end on the jobs
        // tab.
        Activity first = follow(AppHost.next());
        assertEquals(JobsActivity.class, first.getClass());
    }

    /**
     * A3: a wrong password shows the server's error and keeps the form; the right one signs in and starts the app;
     * the next login form offers the account in its picker.
     */
    @Test
    public void loginRefusesAWrongPasswordThenSignsInAndOffersTheAccount() throws Exception {
        // Turns on themes and gives the account a theme at the backend, so the login below also
        // fetches it; the check on the stored theme text relies on this color.
        ConfigReader.properties.setProperty("theme.enable", "true");
        JsonObject theme = new JsonObject();
        theme.addProperty("primaryColor", "#336699");
        backendUser("dana@fleet.test").add("theme", theme);
        Activity activity = welcome();
        click(activity, "already_have_an_account");
        type(activity, "username_edit_text", "dana@fleet.test");
        type(activity, "password_edit_text", "wrong-password");
        click(activity, "sign_in_button");

        Dialog error = dialogWith("Invalid username or password");
        // A refused login asks for no next screen and leaves the account signed out.
        assertNull(AppHost.next());
        assertFalse(Account.getInstance(activity).isLoggedIn());
        error.dismiss();

        type(activity, "password_edit_text", "driver123");
        click(activity, "sign_in_button");
        Intent next = AppHost.next();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        Account account = Account.getInstance(activity);
        assertTrue(account.isLoggedIn());
        // The stored consumer id must be the backend's id for that user.
        assertEquals(backendUser("dana@fleet.test").get("id").getAsLong(), account.getConsumerId());
        // With themes on, the login fetched the account's theme.
        assertTrue(((PreferenceStore) PreferenceStore.get(activity)).preferences.getString("keyTheme", "")
                .contains("#336699"));
        ConfigReader.properties.remove("theme.enable");

        // A new login form now shows the picker with the signed-in account; the row's text view
        // may not hold the click listener, so the loop climbs to the parent that does.
        Activity again = AppHost.open(new Intent(activity, SignUpOrLoginActivity.class));
        click(again, "already_have_an_account");
        assertTrue(AppHost.find(again, "pick_layout").isShown());
        View row = findText(again.getWindow().getDecorView(), "dana@fleet.test");
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals("dana@fleet.test", ((EditText) AppHost.find(again, "username_edit_text")).getText().toString());
    }

    /**
     * Depth first over the view tree, returning the first shown text view whose text matches
     * exactly; hidden views are skipped so text left on a gone layout is not found.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A3 (-100): the login form meets another account still stored: that account is signed out and the typed one
     * logs in.
     */
    @Test
    public void loginAsAnotherAccountSignsTheStoredOneOut() throws Exception {
        // Starts with the seed's account already signed in, so the login form meets a stored
        // account.
        Activity jobs = AppHost.signIn(AppHost.seed(SEED));
        Account account = Account.getInstance(jobs);
        assertEquals(backendUser("dana@fleet.test").get("id").getAsLong(), account.getConsumerId());

        Activity activity = AppHost.open(new Intent(jobs, SignUpOrLoginActivity.class));
        click(activity, "already_have_an_account");
        type(activity, "username_edit_text", "sam@fleet.test");
        type(activity, "password_edit_text", "driver456");
        click(activity, "sign_in_button");
        // The stored account switches users only after the sign-out and the new login complete, so
        // this waits for the typed username to appear.
        AppHost.waitFor(() -> "sam@fleet.test".equals(account.getUsername()));

        assertEquals("sam@fleet.test", account.getUsername());
        assertEquals(backendUser("sam@fleet.test").get("id").getAsLong(), account.getConsumerId());
        Intent next = AppHost.next();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A4: forgot password checks the address, then asks the backend to send the reset. */
    @Test
    public void forgotPasswordSendsTheReset() throws Exception {
        Activity activity = welcome();
        click(activity, "already_have_an_account");
        click(activity, "forgot_password");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email_address);
        // An address with nothing after the @ is caught on the form: the field gets the
        // invalid_email error and the backend gets no reset request.
        email.setText("dana@");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.invalid_email), email.getError().toString());
        assertFalse(backendUser("dana@fleet.test").has("passwordResets"));

        email.setText("dana@fleet.test");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation text is the resource string followed directly by the address.
        dialogWith(activity.getString(R.string.pswd_reset_req_sent) + "dana@fleet.test");
        assertEquals(1, backendUser("dana@fleet.test").get("passwordResets").getAsInt());
    }

    /** A5: with guest accounts on, the guest button and its agreement register an anonymous account. */
    @Test
    public void guestAgreementRegistersAnAnonymousAccount() throws Exception {
        // The try block makes sure the property is removed even when an assert fails, so later
        // tests run with guest accounts off.
        ConfigReader.properties.setProperty("login.anonymous.enable", "true");
        try {
            Activity activity = welcome();
            click(activity, "guest_button");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.settle();

            Account account = Account.getInstance(activity);
            assertTrue(Account.isAnonymousAccount(account.getUsername()));
            JsonObject user = backendUser(account.getUsername());
            assertNotNull(user);
            assertEquals("User", user.get("firstName").getAsString());
            // The anonymous account is not added to cachedAccounts, while the backend still holds
            // it under its generated username.
            assertFalse(account.cachedAccounts.contains(account.getUsername()));
            assertEquals(LauncherActivity.class.getName(), AppHost.next().getComponent().getClassName());
        } finally {
            ConfigReader.properties.remove("login.anonymous.enable");
        }
    }

    /** A5: with device accounts on, the device button logs in as the engine's device id with its derived password. */
    @Test
    public void deviceAccountLogsInWithTheDeviceId() throws Exception {
        ConfigReader.properties.setProperty("login.device.enable", "true");
        try {
            Activity activity = welcome();
            // The device id comes from the engine, so the backend entry below uses the same
            // username the device button will send.
            String deviceId = Engine.DeviceId(activity);
            // The fleet registered this device's account at the backend.
            JsonObject device = new JsonObject();
            device.addProperty("id", 900);
            device.addProperty("username", deviceId);
            // The password is CacheTypeConverter.hash of "+", the package name, the device id, the
            // current year in UTC and "^", which must equal what the app computes for the login to
            // succeed.
            device.addProperty("password", CacheTypeConverter.hash("+" + activity.getPackageName() + deviceId
                    + Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) + "^"));
            BackendServer.instance.users.put(deviceId, device);

            click(activity, "device_account_button");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.settle();

            Account account = Account.getInstance(activity);
            assertEquals(deviceId, account.getUsername());
            // 900 is the id given to the device user above, so this shows the login found that
            // entry.
            assertEquals(900, account.getConsumerId());
            assertEquals(LauncherActivity.class.getName(), AppHost.next().getComponent().getClassName());
        } finally {
            ConfigReader.properties.remove("login.device.enable");
        }
    }
}
