package app.service;

import app.api.ApiError;
import app.settings.KeyValueStore;
import app.settings.SettingsStore;

public class VinliTokenStore implements Themed {

    public void saveToken(String token) {
        // Null or empty tokens are ignored, so the previous token stays in memory and in
        // preferences.
        if (token != null && token.length() > 0) {
            this.token = token;
            ((SettingsStore) this.preferences).sharedPreferences.edit().putString("keyVinliToken", token).apply();
        }
    }

    public void clearToken() {
        this.token = null;
        ((SettingsStore) this.preferences).sharedPreferences.edit().remove("keyVinliToken").apply();
    }

    public interface TokenCallback {
        void onSuccess();

        void onFail(ApiError error);
    }

    public KeyValueStore preferences;
    public AuthService settings;
    public String token;
}
