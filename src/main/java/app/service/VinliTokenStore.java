/*
 * Holds a token in memory and mirrors it in shared preferences under keyVinliToken. saveToken
 * ignores null or empty tokens, and clear drops both copies.
 */
package app.service;

import app.api.ApiError;
import prefs.KeyValueStore;
import prefs.PreferenceStore;

public class VinliTokenStore implements AppService {

    public void saveToken(String token) {
        if (token != null && token.length() > 0) {
            this.token = token;
            ((PreferenceStore) this.preferences).preferences.edit().putString("keyVinliToken", token).apply();
        }
    }

    public void clear() {
        this.token = null;
        ((PreferenceStore) this.preferences).preferences.edit().remove("keyVinliToken").apply();
    }

    public interface TokenCallback {
        void onSuccess();

        void onFail(ApiError error);
    }

    /**
     * Must be a PreferenceStore, since saveToken and clear cast it to reach the underlying
     * preferences.
     */
    public KeyValueStore preferences;
    public AuthService authService;
    public String token;
}
