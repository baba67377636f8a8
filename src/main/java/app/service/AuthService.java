/*
 * Signs a consumer in through the API client and records the credentials, id and token on the
 * shared Account. Signing out wipes that account and rebuilds the user tables. On success, login
 * refuses an id that differs from one already stored, so a different user cannot take over a
 * signed-in session until logout runs. logout clears preference keys and fields while holding the
 * account's monitor. It then takes DatabaseHelper's static write lock to drop and recreate the
 * tables in one transaction, and finally sets keyNeedSyncDown so the next launch pulls data again.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.Authentication;
import com.talvolia.network.api.ApiClient;
import com.talvolia.network.tl.body.LoginRequest;
import com.mivaren.context.Diag;

import app.api.ApiCallback;
import app.api.ApiError;
import app.common.Account;
import app.common.AppConfig;
import app.db.TtDatabaseOpener;
import prefs.KeyValueStore;
import prefs.PreferenceStore;

public class AuthService implements AppService {
    public KeyValueStore preferences;
    public DatabaseHelper database;
    public Account session;
    public AppConfig config;
    public String username;
    public ApiClient apiClient;

    public void login(final String username, final String password, final ApiCallback<Authentication> callback) {
        // A null username fails at once through the callback, with no network call; a null
        // password is sent on as it is.
        if (username == null) {
            callback.onFailure(new ApiError("User is null"));
            return;
        }

        LoginRequest request = new LoginRequest(username, password);

        apiClient.login(request, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Authentication authentication = (Authentication) result;

                int userId = authentication.getId();
                long currentId = session.getConsumerId();
                // A stored id of 0 or less means no one is signed in. For example, a stored 42 and
                // a returned 42 go on as a re-login, while a stored 42 and a returned 7 fail with
                // code -100.
                if (currentId > 0 && userId != currentId) {
                    callback.onFailure(
                            new ApiError(
                                    ErrorCode.__alreadyLoggedIn__.getCode(),
                                    "Already logged in"));
                    return;
                }

                // The session is filled before Crashlytics gets the id and before the caller's
                // onSuccess runs, so the caller already sees the new values.
                session.setUsername(username);
                session.setPassword(password);
                session.setConsumerId(userId);
                session.setAccessToken(authentication.getToken());
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(userId));
                callback.onSuccess(authentication);
            }

            @Override
            public void onFailure(ApiError error) {
                // Any failure drops the stored access token but keeps the username, password and
                // consumer id.
                session.clearAccessToken();
                Diag.d("ComService", "Failed to reLoginConsumer: " + username + " error: " + error.toString());
                callback.onFailure(error);
            }
        });
    }

    /**
     * Logs in with the given credentials, then hands the authentication to the callback.
     */
    public void withCredentials(String username, String password, ApiCallback callback) {
        login(username, password, callback);
    }

    public void logout() {
        Account account = session;
        // Code that synchronizes on the same Account sees either none of these values cleared or
        // all of them; authenticated is set false and cleared true at the very end.
        synchronized (account) {
            // Each key is removed with its own edit and apply, so the removals are queued one at a
            // time rather than in a single commit.
            account.store.prefs.edit().remove("a_fio").apply();
            account.store.prefs.edit().remove("a_lvp").apply();
            account.store.prefs.edit().remove("a_uuu").apply();
            account.store.prefs.edit().remove("a_pwf").apply();
            account.store.prefs.edit().remove("a_tul").apply();
            account.store.prefs.edit().remove("a_ijt").apply();
            account.store.prefs.edit().remove("a_lmm").apply();
            account.store.prefs.edit().remove("a_cdb").apply();
            account.store.prefs.edit().remove("a_mno").apply();
            account.store.prefs.edit().remove("a_cdr").apply();
            account.store.prefs.edit().remove("a_dll").apply();
            account.username = null;
            account.password = null;
            account.accessToken = null;
            account.firstName = null;
            account.lastName = null;
            account.consumerId = 0L;
            account.language = null;
            account.authenticated = false;
            account.cleared = true;
        }
        DatabaseHelper helper = database;
        // With no DatabaseHelper set, only the account and the sync flag are reset.
        if (helper != null) {
            DatabaseHelper.dbLock.writeLock().lock();
            boolean inTransaction = false;
            try {
                try {
                    // The shared static handle is reopened when it is closed, so beginTransaction
                    // never runs on a closed database.
                    if (!DatabaseHelper.database.isOpen()) {
                        DatabaseHelper.database = DatabaseHelper.dbHelper.getWritableDatabase();
                    }
                    DatabaseHelper.database.beginTransaction();
                    // This is set only after beginTransaction returns, so the finally block ends a
                    // transaction only when one was actually begun.
                    inTransaction = true;
                    helper.dropUserTables();
                    TtDatabaseOpener opener = DatabaseHelper.dbHelper;
                    SQLiteDatabase db = DatabaseHelper.database;
                    // Recreate the tables, retrying once on failure
                    try {
                        // A second IllegalStateException is only logged, and the transaction is
                        // still marked successful after it.
                        opener.upgradeTables(db, 0, 1);
                    } catch (IllegalStateException e) {
                        Diag.ThrowableString("IllegalStateException", e);
                        try {
                            opener.upgradeTables(db, 0, 1);
                        } catch (IllegalStateException retryError) {
                            Diag.ThrowableString("IllegalStateException", retryError);
                        }
                    }
                    DatabaseHelper.database.setTransactionSuccessful();
                } catch (RuntimeException e) {
                    Diag.e("DatabaseService", "dropAndRecreateUserSpecificDB failed:", e);
                    throw e;
                }
            } finally {
                if (inTransaction) {
                    DatabaseHelper.database.endTransaction();
                }
                DatabaseHelper.dbLock.writeLock().unlock();
            }
        }
        ((PreferenceStore) preferences).preferences.edit().putBoolean("keyNeedSyncDown", true).apply();
    }

    /**
     * Codes for errors raised on the client side; -100 marks a sign-in or registration as a
     * consumer other than the one stored, and RegisterConsumer uses it too.
     */
    public enum ErrorCode {
        __alreadyLoggedIn__(-100);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
