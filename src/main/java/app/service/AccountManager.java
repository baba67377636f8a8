package app.service;

import android.content.Context;

import app.common.Account;
import app.common.AppConfig;
import util.JsonUtils;
import app.api.ApiCallback;
import app.api.ApiError;
import prefs.KeyValueStore;
import prefs.PreferenceStore;
import app.util.StringHelper;
import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.network.tl.body.RegisterRequest;
import com.mivaren.context.ClientConfig;
import com.mivaren.context.Engine;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Manages the account session, the cached client configuration and the
 * feature flags derived from it.
 */
public class AccountManager implements AppService {

    public long lastUpdate = 0;

    /**
     * Every method here casts this to PreferenceStore, so any other KeyValueStore fails at
     * the first cache read or write.
     */
    public KeyValueStore prefs;

    public AuthService client;
    public ThemeApplier theme;

    /**
     * Must be set before the feature checks and identity calls, which dereference it without a
     * null check; it is also the lock guarding its own fields.
     */
    public Account session;

    /**
     * Checks if off-duty tracking is allowed.
     *
     * <p>Tries cached {@link BWClientConfig} from SharedPreferences first.
     * If no cache exists, returns true (assume allowed).</p>
     *
     * @return true if off-duty tracking is allowed (or no config exists)
     * @see BWClientConfig#allowOffDutyTracking()
     */
    public boolean canTrackOffDuty() {
        BWClientConfig clientConfig = getClientConfig();
        if (clientConfig != null) {
            return clientConfig.allowOffDutyTracking();
        }
        return true;
    }

    /**
     * Loads client configuration from cache.
     *
     * <p>Loads from SharedPreferences cache. Returns null if
     * no cached data exists (call {@link #refreshClientConfigs()} to fetch).</p>
     *
     * @return Client configuration or null if not fetched/cached
     * @see #refreshClientConfigs()
     */
    public final BWClientConfig getClientConfig() {
        // The cached JSON is read and parsed again on every call, so each feature check costs one
        // parse and shouldShowScores costs two.
        String serialized = ((PreferenceStore) prefs).preferences.getString("keyClientConfigs_v2", null);
        if (serialized != null) {
            return new BWClientConfig(serialized);
        }
        return null;
    }

    /**
     * Loads identity configuration from cache.
     *
     * @return the cached identity configuration
     */
    public PageIdentityConfig getIdentityConfig() {
        // When nothing is cached, null is passed straight to the mapper.
        String json = ((PreferenceStore) prefs).preferences.getString("keyIdentityConfig", null);
        return (PageIdentityConfig) JsonUtils.fromJson(json, PageIdentityConfig.class);
    }

    /** Callback for {@link #fetchUserAccount(UserAccountListener)}. */
    public interface UserAccountListener {
        /** Called when operation completes successfully. */
        void onSuccess();

        /** Called when operation fails with an error. */
        void onFailure(ApiError error);
    }

    /** Callback interface for authentication operations. */
    public interface AuthCallback {
        /** Called when authentication succeeds. */
        void onSuccess();

        /** Called when authentication fails with an error. */
        void onFailure(ApiError error);
    }

    public interface AccountObserver {
    }

    /** Told the outcome of a background re-login. */
    public interface AccountListener {
    }

    /**
     * Calls {@link #fetchUserAccount(UserAccountListener)} without a callback.
     *
     * @see #fetchUserAccount(UserAccountListener)
     */
    public void fetchUserAccount() {
        // A null listener means the outcome is dropped.
        fetchUserAccount(null);
    }

    /** Requests the user account from the server and reports the outcome. */
    public void fetchUserAccount(UserAccountListener listener) {
        // Only the user account is requested here. LoginCallback calls this after authenticating,
        // so sign-in reports success only once this fetch succeeds. The listener may be null.
        client.apiClient.fetchUserAccount(new UserAccountCallback(client, new ApiCallback<UserAccount>() {
            @Override
            public void onSuccess(UserAccount userAccount) {
                UserAccountListener l = listener;
                if (l != null) {
                    l.onSuccess();
                }
            }

            @Override
            public void onError(ApiError apiError) {
                UserAccountListener l = listener;
                if (l != null) {
                    l.onFailure(apiError);
                }
            }
        }));
    }

    /**
     * Clears all cached configuration data.
     */
    public void clearCachedConfigs() {
        ((PreferenceStore) prefs).preferences.edit().remove("keyIdentityExtraFields").apply();
        ((PreferenceStore) prefs).preferences.edit().remove("keyIdentityConfig").apply();
        ((PreferenceStore) prefs).preferences.edit().remove("keyClientConfigs_v2").apply();
    }

    /**
     * Fetches the client configuration without a callback.
     *
     * @see #fetchClientConfigs(ConfigFetchListener)
     */
    public void refreshClientConfigs() {
        fetchClientConfigs(null);
    }

    /**
     * Queries the client configuration from the engine and caches the first result.
     *
     * @param callback Callback for fetch result notification
     */
    public void fetchClientConfigs(ConfigFetchListener callback) {
        // Only the first returned config is cached. An empty list leaves any older cache in place
        // but still reports success.
        Engine.QueryClientConfigs(new QueryHandler() {
            @Override
            public void Result(Object result) {
                // Assumes the engine delivers a non-null list.
                ArrayList<ClientConfig> clientConfigs = (ArrayList<ClientConfig>) result;
                if (!clientConfigs.isEmpty()) {
                    ClientConfig config = clientConfigs.get(0);
                    String serialized = config.serialize();
                    ((PreferenceStore) prefs).preferences.edit().putString("keyClientConfigs_v2", serialized).apply();
                }

                ConfigFetchListener l = callback;
                if (l != null) {
                    l.onSuccess();
                }
            }

            @Override
            public void OnFail(int code, String message) {
                // The numeric failure code is dropped; only the message reaches the listener.
                ConfigFetchListener l = callback;
                if (l != null) {
                    l.onError(message);
                }
            }
        });
    }

    public interface ConfigFetchListener {
        /**
         * Called when configuration fetch completes successfully.
         */
        void onSuccess();

        /**
         * Called when configuration fetch fails.
         *
         * @param error Error message
         */
        void onError(String error);
    }

    /** Callback interface for account registration operations. */
    public interface RegisterListener {
        /** Called when registration succeeds. */
        void onSuccess();

        /** Called when registration fails with an error. */
        void onFailure(ApiError error);
    }

    /**
     * Registers a new account with the server.
     *
     * <p>Registers by username when one is given, otherwise by external ID.</p>
     *
     * @param fname First name
     * @param lname Last name
     * @param externalId External ID
     * @param username Username
     * @param password Password
     * @param rememberMe Flag stored with the session after successful registration
     * @param callback Callback for registration result
     */
    public final void register(String fname, String lname,
                         String externalId, String username,
                         String password,
                         boolean rememberMe,
                         final RegisterListener callback) {
        AuthService authService = this.client;
        String username1 = username;
        // LoginCallback stores rememberMe and caches whatever username was passed, even when
        // registration goes by external ID.
        final ApiCallback<Authentication> innerCallback = new LoginCallback(this, rememberMe, username1, callback);
        final RegisterRequest registerRequest;
        // An empty username selects the external-ID request. Otherwise the username request is
        // used and externalId is ignored.
        if (StringHelper.isEmpty(username)) {
            registerRequest = RegisterRequest.withExternalId(externalId, password, authService.username);
        } else {
            registerRequest = RegisterRequest.withUsername(username, password, authService.username);
        }
        registerRequest.setFirstName(fname);
        registerRequest.setLastName(lname);

        authService.apiClient.register(registerRequest, new RegisterConsumer(authService, innerCallback, registerRequest, password, fname, lname));
    }

    /**
     * Checks if announcements should be displayed in menu.
     *
     * <p>Returns false if:
     * <ul>
     *   <li>User is a customer (not employee)</li>
     *   <li>The device is restricted</li>
     * </ul>
     * </p>
     *
     * @param ctx Android context for the restriction check
     * @return true if announcements should be shown
     */
    public boolean shouldShowAnnouncements(Context ctx) {
        // Customer and restriction checks apply only when a config is cached. With no cache,
        // announcements show for everyone.
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showAnnouncements() && !session.isCustomer() && !AppConfig.isRestricted(ctx);
        }
        return true;
    }

    /**
     * Checks if chat should be displayed in menu.
     *
     * <p>Returns false if:
     * <ul>
     *   <li>User is a customer (not employee)</li>
     *   <li>The device is restricted</li>
     * </ul>
     * </p>
     *
     * @param ctx Android context for the restriction check
     * @return true if chat should be shown
     */
    public boolean shouldShowChat(Context ctx) {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showChat() && !session.isCustomer() && !AppConfig.isRestricted(ctx);
        }
        // Unlike most checks, chat defaults to hidden when no config is cached.
        return false;
    }

    /**
     * Checks if contact should be displayed in menu.
     *
     * @return true if contact should be shown (default: true)
     * @see BWClientConfig#showContact()
     */
    public boolean shouldShowContact() {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showContact();
        }
        return true;
    }

    /**
     * Checks if live feed should be displayed in menu.
     *
     * <p>Returns false if the device is restricted.</p>
     *
     * @param ctx Android context for the restriction check
     * @return true if feed should be shown
     */
    public boolean shouldShowFeed(Context ctx) {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            // With no cached config the feed shows even on a restricted device.
            return clientConfig.showFeed() && !AppConfig.isRestricted(ctx);
        }
        return true;
    }

    /**
     * Checks if jobs should be displayed in menu.
     *
     * <p>Returns false if the device is restricted.</p>
     *
     * @param ctx Android context for the restriction check
     * @return true if jobs should be shown
     */
    public boolean shouldShowJobs(Context ctx) {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            // With no cached config jobs show even on a restricted device.
            return clientConfig.showJobs() && !AppConfig.isRestricted(ctx);
        }
        return true;
    }

    /**
     * Checks if "Join Fleet" should be displayed in menu.
     *
     * @return true if join fleet should be shown (default: true)
     * @see BWClientConfig#showJoinFleet()
     */
    public boolean shouldShowJoinFleet() {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showJoinFleet();
        }
        return true;
    }

    /**
     * Checks if "Rate App" should be displayed in menu.
     *
     * @return true if rate app should be shown (default: true)
     * @see BWClientConfig#showRateApp()
     */
    public boolean shouldShowRateApp() {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showRateApp();
        }
        return true;
    }

    /**
     * Checks if schedule should be displayed for a date range type.
     *
     * <p>Returns false if:
     * <ul>
     *   <li>User is a customer (not employee)</li>
     *   <li>The configuration disables schedule for this range type</li>
     *   <li>No configuration is cached</li>
     * </ul>
     * </p>
     *
     * @param type Schedule range type
     * @return true if schedule should be shown for this type
     */
    public boolean shouldShowSchedule(int type) {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            // Customers never see schedules, whatever the config says for this type. No cache
            // means hidden.
            return clientConfig.showSchedule(type) && !session.isCustomer();
        }
        return false;
    }

    /**
     * Checks if master schedule toggle is enabled.
     *
     * <p>Returns false if:
     * <ul>
     *   <li>User is a customer (not employee)</li>
     *   <li>The configuration disables the schedule feature</li>
     *   <li>No configuration is cached</li>
     * </ul>
     * </p>
     *
     * @return true if schedule feature is enabled
     * @see BWClientConfig#showSchedules()
     */
    /**
     * True while the stored account holds a session token.
     */
    public boolean isAuthenticated(Context ctx) {
        return Account.getInstance(ctx).isLoggedIn();
    }

    public boolean shouldShowSchedules() {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showSchedules() && !session.isCustomer();
        }
        return false;
    }

    /**
     * Checks if scores should be displayed in menu.
     *
     * <p>Returns false if:
     * <ul>
     *   <li>User is a customer (not employee)</li>
     *   <li>The device is restricted</li>
     *   <li>Feed is shown</li>
     * </ul>
     * </p>
     *
     * @param ctx Android context for the restriction check
     * @return true if scores should be shown
     */
    public boolean shouldShowScores(Context ctx) {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            // Scores and feed exclude each other here. Example for a non-customer on an
            // unrestricted device: showScores true and showFeed true gives false; showScores true
            // and showFeed false gives true.
            return clientConfig.showScores()
                    && !session.isCustomer()
                    && !AppConfig.isRestricted(ctx)
                    && !shouldShowFeed(ctx);
        }
        // With no cache this returns true while shouldShowFeed also returns true, so both show.
        return true;
    }

    /**
     * Checks if "Share App" should be displayed in menu.
     *
     * @return true if share app should be shown (default: true)
     * @see BWClientConfig#showShareApp()
     */
    public boolean shouldShowShareApp() {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showShareApp();
        }
        return true;
    }

    /**
     * Checks if duty status should be displayed in menu.
     *
     * <p>Returns false if:
     * <ul>
     *   <li>User is a customer (not employee)</li>
     *   <li>The device is restricted</li>
     *   <li>No configuration is cached</li>
     * </ul>
     * </p>
     *
     * @param ctx Android context for the restriction check
     * @return true if duty status should be shown
     */
    public boolean shouldShowStatus(Context ctx) {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showStatus() && !session.isCustomer() && !AppConfig.isRestricted(ctx);
        }
        // Duty status defaults to hidden when no config is cached.
        return false;
    }

    /**
     * Checks if trips should be displayed in menu.
     *
     * <p>Returns false if:
     * <ul>
     *   <li>User is a customer (not employee)</li>
     *   <li>The device is restricted</li>
     * </ul>
     * </p>
     *
     * @param ctx Android context for the restriction check
     * @return true if trips should be shown
     */
    public boolean shouldShowTrips(Context ctx) {
        BWClientConfig clientConfig = this.getClientConfig();
        if (clientConfig != null) {
            return clientConfig.showTrips() && !session.isCustomer() && !AppConfig.isRestricted(ctx);
        }
        // With no cached config trips show, even for customers or restricted devices.
        return true;
    }

    /**
     * Updates the identity when the stored language differs from the current one.
     *
     * @param mContext context to be used for getting the current language
     */
    public void refreshIdentityIfChanged(Context mContext) {

        String storedLangCode;
        // Read under the session lock, as other writers of session fields do.
        synchronized (session) {
            storedLangCode = session.language;
        }
        String currentLangCode = AppConfig.getLanguageCode(mContext);

        // Examples: stored "en" and current "fr" counts as changed. Stored null counts as changed
        // even if current is null. Stored "en" with current null counts as unchanged.
        boolean langChanged = storedLangCode == null || currentLangCode != null && !storedLangCode.equals(
                currentLangCode);

        if (langChanged) {
            // Only the language is sent. A null username means onSuccess leaves the cached
            // accounts alone.
            updateIdentity(null, null, currentLangCode, null, null, null);
        }
    }

    /**
     * Callback interface for identity update operations.
     */
    public interface IdentityUpdateListener {
        /**
         * Called when identity update succeeds.
         */
        void onSuccess();

        /**
         * Called when identity update fails.
         *
         * @param error API error with details
         */
        void onFailure(ApiError error);
    }

    /**
     * Updates user identity information using the stored credentials.
     *
     * <p>If the username changes, the cached account list is updated.</p>
     *
     * @param firstName User's first name
     * @param lastName User's last name
     * @param language Language code
     * @param username Username
     * @param password Password
     * @param callback Callback for update result
     */
    public final void updateIdentity(String firstName,
                               String lastName,
                               String language,
                               String username,
                               String password,
                               final IdentityUpdateListener callback) {
        // Captured before the request, so the call authenticates with the pre-update credentials.
        // A null current username would throw in onSuccess when a new username is given.
        String currentUsername = session.getUsername();
        String currentPassword = session.getPassword();

        final String finalUsername = username;
        AuthService authService = this.client;
        final ApiCallback<Object> innerCallback = new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // If username changed, update cached accounts
                if (!StringHelper.isEmpty(finalUsername) && !currentUsername.equals(finalUsername)) {
                    Account account = session;
                    synchronized (account) {
                        // The set is rewritten under "a_abd" only when the old name was present.
                        // The new name is added either way.
                        if (account.cachedAccounts.remove(currentUsername)) {
                            account.store.putStringSet("a_abd", new HashSet<>(account.cachedAccounts));
                        }
                    }
                    session.addCachedAccount(finalUsername);
                }

                IdentityUpdateListener cb = callback;
                if (cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            public void onError(ApiError error) {
                IdentityUpdateListener cb = callback;
                if (cb != null) {
                    cb.onFailure(error);
                }
            }
        };

        // innerCallback updates cached accounts before the caller hears success.
        authService.withCredentials(currentUsername, currentPassword,
                new IdentityUpdateCallback(authService, username, password, firstName, lastName, language, innerCallback));
    }

}
