/*
 * Decides where the launcher goes once init data has been fetched. onDone checks, in order,
 * whether a vehicle type must still be chosen, whether identity extra fields must still be
 * presented, whether the launch intent is an announcement deep link, and whether notification
 * extras ask for announcements or a conversation. The first match picks the next screen; if none
 * matches, a LauncherTask runs. Every screen change is posted with runOnUiThread, and only while
 * the activity's isAlive flag is set. onError logs the message and posts a DeferredAction with it,
 * as EngineStartListener does on failure.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.datamodel.BWVehicleType;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.PageResult;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.mivaren.context.Diag;

import java.util.ArrayList;

import app.background.DispatchRunnable;
import app.common.ConfigReader;
import app.service.AccountManager;
import app.service.LaunchService;
import app.service.VehiclePreferences;
import prefs.PreferenceStore;

import util.JsonUtils;

public class InitDataListener implements LaunchService.FetchCallback {
    public final LauncherActivity activity;

    public InitDataListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    /**
     * Opens the announcements list in place of the launcher.
     */
    static Runnable openAnnouncements(final LauncherActivity launcherActivity) {
        // Starts the announcements list and then finishes the launcher, so the launcher is not
        // left behind it.
        return new Runnable() {
            @Override
            public void run() {
                launcherActivity.startActivity(new Intent(launcherActivity, AnnouncementsListActivity.class));
                launcherActivity.finish();
            }
        };
    }

    @Override
    public void onError(String str) {
        Diag.e("LauncherActivity", "checkInitData KO:" + str);
        LauncherActivity launcherActivity = this.activity;
        if (launcherActivity.isAlive) {
            launcherActivity.runOnUiThread(new DeferredAction(launcherActivity, str, 0));
        }
    }

    @Override
    public void onDone() {
        // Appended to the log lines below when the activity is alive; otherwise a not-alive note
        // is logged in its place.
        String str = "(LauncherActivity is alive)";
        Diag.d("LauncherActivity", "checkInitData OK");
        LauncherActivity launcherActivity = this.activity;
        int defaultValue = LauncherActivity.DEFAULT_VALUE;
        Context applicationContext = launcherActivity.getApplicationContext();
        ArrayList<String> loadVehicleMakes = VehiclePreferences.loadVehicleMakes(applicationContext);
        boolean vehicleTypeEnabled = ConfigReader.getBoolean(applicationContext, "vehicle.type.enable", false);
        BWVehicleType loadVehicleType = VehiclePreferences.loadVehicleType(applicationContext);
        // The vehicle-type screen is chosen only when the feature flag is on, no type is saved and
        // at least one vehicle make is stored. For example, with the flag on, no saved type and
        // three makes, the condition fails and the else branch posts DispatchRunnable 1.
        if (!vehicleTypeEnabled || loadVehicleType != null || loadVehicleMakes.size() <= 0) {
            // Service slot 23 must hold an AccountManager.
            AccountManager authService = (AccountManager) launcherActivity.getServices().getService(23);
            PageResult identityConfig = authService.getIdentityConfig();
            // Parses the stored extra-field JSON; a non-null result lets the flow continue past
            // the identity step.
            PageIdentityExtraField extraField = (PageIdentityExtraField) JsonUtils.fromJson(((PreferenceStore) authService.prefs).preferences.getString("keyIdentityExtraFields", null), PageIdentityExtraField.class);
            // The identity step is skipped when there is no identity config, when it has no
            // results, or when extra fields were parsed; otherwise DispatchRunnable 2 is posted.
            if (identityConfig == null || identityConfig.getResults().isEmpty() || extraField != null) {
                Uri data = launcherActivity.getIntent().getData();
                if (data != null) {
                    String host = data.getHost();
                    String scheme = data.getScheme();
                    // Only a URI with scheme talvolia, host tlapp and path /announcement opens
                    // announcements directly, and the return skips the notification checks that
                    // follow.
                    if (scheme != null && scheme.equals("talvolia") && host != null && host.equals("tlapp")) {
                        String path = data.getPath();
                        if (path != null && path.equals("/announcement")) {
                            if (launcherActivity.isAlive) {
                                launcherActivity.runOnUiThread(openAnnouncements(launcherActivity));
                            }
                            return;
                        }
                    }
                }
                boolean shouldShowChat = authService.shouldShowChat(launcherActivity.getApplicationContext());
                boolean shouldShowAnnouncements = authService.shouldShowAnnouncements(launcherActivity.getApplicationContext());
                // The announcement extra is read as a boolean that defaults to false, and it is
                // honored only if chat or announcements may be shown.
                if (launcherActivity.getIntent().getBooleanExtra("notif-announcement-id", false) && (shouldShowChat || shouldShowAnnouncements)) {
                    if (launcherActivity.isAlive) {
                        launcherActivity.runOnUiThread(openAnnouncements(launcherActivity));
                    }
                } else {
                    String conversationId = launcherActivity.getIntent().getStringExtra("notif-conversation-id");
                    // A conversation id opens that conversation only when chat may be shown; a
                    // missing id or disabled chat falls back to LauncherTask 1.
                    if (conversationId == null || !shouldShowChat) {
                        if (launcherActivity.isAlive) {
                            launcherActivity.runOnUiThread(new LauncherTask(launcherActivity, 1));
                        }
                    } else if (launcherActivity.isAlive) {
                        launcherActivity.runOnUiThread(new ConversationAction(launcherActivity, conversationId, 0));
                    }
                }
            } else {
                Diag.d("LauncherActivity", new StringBuilder().append("presentIdentityExtraFieldsActivity ")
                        .append(!launcherActivity.isAlive ? "(LauncherActivity is not alive)" : str).toString());
                if (launcherActivity.isAlive) {
                    launcherActivity.runOnUiThread(new DispatchRunnable(launcherActivity, 2));
                }
            }
        } else {
            Diag.d("LauncherActivity", new StringBuilder().append("presentVehicleTypeActivity ")
                    .append(!launcherActivity.isAlive ? "(LauncherActivity is not alive)" : str).toString());
            if (launcherActivity.isAlive) {
                launcherActivity.runOnUiThread(new DispatchRunnable(launcherActivity, 1));
            }
        }
    }
}
