/*
 * Runs AuthService and ApiClient over real HTTP against a BackendServer started before each test
 * and stopped after it. setUp points the backend.url property at that server's port and clears the
 * Account and PreferenceCache singletons so every test starts with a fresh account. It wires the
 * ApiClient's network callback back to the same AuthService, which the re-login test depends on.
 * Outcome records one callback result, and await pumps the main looper until that result arrives.
 * The tests register a user and then check a correct login, a rejected password, and the retry
 * after a 401.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.network.api.ApiClient;
import com.talvolia.network.tl.body.RegisterRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiCallback;
import app.api.ApiError;
import app.common.Account;
import app.common.ConfigReader;
import app.common.DeviceIdentity;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    static final String USER = "driver@fleet.example";
    static final String PASSWORD = "secret1";

    AuthService authService;
    Account account;

    /** Collects the outcome of one call. */
    static class Outcome<T> implements ApiCallback<T> {
        boolean done;
        T value;
        ApiError error;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(ApiError e) {
            error = e;
            done = true;
        }

        /** Runs the main looper, where Retrofit delivers results, until the call has finished. */
        Outcome<T> await() throws InterruptedException {
            // Waits at most 10 seconds. If the call never finishes, the assertion below fails the
            // test instead of letting it hang.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives the network threads time to post their result between
                // looper passes.
                Thread.sleep(5);
            }
            assertTrue("call finished", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start returns the port the local server listens on, and the URL built below uses it.
        int port = BackendServer.start(null);
        // Clearing the cached properties here and again in tearDown keeps one test's backend URL
        // from carrying into the next.
        ConfigReader.properties = null;
        ConfigReader.getProperties(app).setProperty("backend.url", "http://127.0.0.1:" + port + "/");
        // A device has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Called only after ANDROID_ID is set, so the device identity it loads sees that value.
        DeviceIdentity.loadDeviceUuid(app);
        // Both singletons are nulled so that getInstance builds a new Account rather than reusing
        // one left signed in by an earlier test.
        Account.instance = null;
        prefs.PreferenceCache.instance = null;
        account = Account.getInstance(app);
        authService = new AuthService();
        authService.session = account;
        // The adapter reports network events to this AuthService, so it can log in again when a
        // request comes back 401.
        authService.apiClient = new ApiClient(app, new NetworkCallbackAdapter(authService));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        ConfigReader.properties = null;
    }

    /**
     * Registers through the ApiClient directly, not through AuthService.login, and returns the
     * Authentication the server created.
     */
    Authentication register() throws InterruptedException {
        Outcome<Authentication> registered = new Outcome<>();
        authService.apiClient.register(RegisterRequest.withUsername(USER, PASSWORD, "en"), registered);
        return registered.await().value;
    }

    @Test
    public void registersThenLogsInWithTheRightPassword() throws Exception {
        Authentication auth = register();
        // A positive id shows the server created the user.
        assertTrue(auth.getId() > 0);

        Outcome<Authentication> login = new Outcome<>();
        authService.login(USER, PASSWORD, login);
        login.await();

        assertNull(login.error);
        assertEquals(auth.getId(), login.value.getId());
        assertTrue(account.isLoggedIn());
        assertEquals(USER, account.getUsername());
        // Logging in also installs the returned token as the client's session token.
        assertEquals(login.value.getToken(), authService.apiClient.getSessionToken());
    }

    @Test
    public void aWrongPasswordFailsWithTheServersMessage() throws Exception {
        register();

        Outcome<Authentication> login = new Outcome<>();
        authService.login(USER, "wrong-password", login);
        login.await();

        assertNull(login.value);
        // Wrong credentials come back as 400, not 401. The server's own message reaches the
        // callback, and the account stays logged out.
        assertEquals(400, login.error.code);
        assertEquals("Invalid username or password", login.error.message());
        assertFalse(account.isLoggedIn());
    }

    @Test
    public void a401LogsInAgainAndRetriesOnce() throws Exception {
        register();
        // With username and password stored, the stale token's 401 triggers a login with them, and
        // the account fetch is then repeated once.
        account.setUsername(USER);
        account.setPassword(PASSWORD);
        account.setAccessToken("stale-token");
        Outcome<UserAccount> me = new Outcome<>();
        authService.apiClient.fetchUserAccount(me);
        me.await();

        assertNull(me.error);
        assertEquals(USER, me.value.getUsername());
        // The retry succeeded with a new token from that login, not with the stale one.
        assertNotEquals("stale-token", account.accessToken);
        assertNotNull(account.accessToken);

        // When logging in again fails too, the call fails with 401 and the token is dropped.
        account.setAccessToken("stale-token");
        // The stored password is now wrong, so the re-login fails too. The 401 reaches the
        // callback instead of looping, and the session token is reset to an empty string.
        account.setPassword("changed-elsewhere");
        Outcome<UserAccount> refused = new Outcome<>();
        authService.apiClient.fetchUserAccount(refused);
        refused.await();

        assertEquals(401, refused.error.code);
        assertEquals("", authService.apiClient.getSessionToken());
    }
}
