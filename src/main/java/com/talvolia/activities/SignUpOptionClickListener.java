/*
 * Handles a click on the sign-up dialog, acting on the option fixed at construction rather than on
 * the clicked button index. The anonymous option registers a new account with a random identity
 * through the user service. The device option logs in with the device id and a derived password.
 * Both return early when NetworkUtils reports no network, and they show progress only once a
 * request is about to be sent.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.util.CacheTypeConverter;

import app.ui.WelcomeFragment;

import helpers.AccountDefaults;

import app.util.NetworkUtils;

import app.ui.callbacks.DeviceLoginCallback;
import app.ui.callbacks.SignUpCallback;

import app.service.AuthResultHandler;
import app.service.AccountManager;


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
        // Any option other than the two handled cases falls to default and does nothing.
        switch (option) {
            case _anonymous_: {
                // With no network the method returns before showProgress, so no progress indicator
                // is left open.
                if (!NetworkUtils.isNetworkAvailable(activity, true)) {
                    break;
                }
                // A fresh UUID is drawn on every click, so each anonymous sign-up creates a
                // distinct username, and the email is built from that same UUID.
                final String username = UUID.randomUUID().toString();
                final String email = "anonymous+" + username + "@telematics.example";
                final String defaultValue = AccountDefaults.getDefaultValue();
                activity.showProgress();
                final SignUpCallback callback = new SignUpCallback(activity);
                activity.getUserService().register("User", username, email, null, defaultValue, false, callback);
                break;
            }
            case _device: {
                if (!NetworkUtils.isNetworkAvailable(activity, true)) {
                    break;
                }
                // The password mixes in the UTC year, so the same device yields a different
                // password once the year changes.
                final String deviceId = Engine.DeviceId(activity);
                // The password is a hash of the app identifier, the device id and the current UTC year
                final String password = CacheTypeConverter.hash("+" + activity.getApplicationContext().getPackageName()
                        + deviceId + Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) + "^");
                activity.showProgress();
                final AccountManager authService = activity.getUserService();
                final DeviceLoginCallback callback = new DeviceLoginCallback(activity, deviceId);
                // The login goes through the service's client directly, and the AuthResultHandler
                // wraps DeviceLoginCallback so the result reaches both the service and the
                // activity.
                authService.client.login(deviceId, password, new AuthResultHandler(authService, false, deviceId, callback));
                break;
            }
            default:
                break;
        }
    }
}
