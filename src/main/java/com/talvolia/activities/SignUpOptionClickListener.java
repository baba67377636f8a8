package com.talvolia.activities;

import android.content.DialogInterface;

import crypto.Hashing;

import app.ui.WelcomeFragment;

import helpers.AccountDefaults;

import network.NetworkUtils;

import screens.DeviceLoginCallback;
import screens.SignUpCallback;

import app.service.AuthResultHandler;
import app.service.AuthService;

import settings.AppInfo;

import com.mivaren.context.Engine;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The class to listen to click events on the sign up dialog.
 */
public class SignUpOptionClickListener implements DialogInterface.OnClickListener {

    public final SignUpOrLoginActivity activity;
    public final WelcomeFragment.WelcomeListener.WelcomeAction option;

    public SignUpOptionClickListener(final SignUpOrLoginActivity activity, final WelcomeFragment.WelcomeListener.WelcomeAction option) {
        this.activity = activity;
        this.option = option;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (option) {
            case _anonymous_: {
                if (!NetworkUtils.isNetworkAvailable(activity, true)) {
                    break;
                }
                final String username = UUID.randomUUID().toString();
                final String email = "anonymous+" + username + "@accounts.example";
                final String defaultValue = AccountDefaults.getDefaultValue();
                activity.showProgress();
                final SignUpCallback callback = new SignUpCallback(activity);
                activity.getAuthService().signUp("User", username, email, null, defaultValue, false, callback);
                break;
            }
            case _device: {
                if (!NetworkUtils.isNetworkAvailable(activity, true)) {
                    break;
                }
                final String deviceId = Engine.DeviceId(activity);
                // The password is a hash of the app identifier, the device id and the current UTC year
                final String password = Hashing.hash("+" + AppInfo.getIdentifier(activity.getApplicationContext())
                        + deviceId + Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) + "^");
                activity.showProgress();
                final AuthService authService = activity.getAuthService();
                final DeviceLoginCallback callback = new DeviceLoginCallback(activity, deviceId);
                authService.apiClient.login(deviceId, password, new AuthResultHandler(authService, false, deviceId, callback));
                break;
            }
            default:
                break;
        }
    }
}
