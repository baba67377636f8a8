/*
 * Drives the app inside Robolectric against a local backend started once per class from the shared
 * seed file, and checks three driver jobs: the monitoring permission walk-through, push messages
 * handled by the messaging service, and the debug screens. Every test resets the SDK first. It
 * then signs in or reaches Settings through the helpers of AppJobsTest, and steps from screen to
 * screen by opening the intents the app starts, as handed out by AppHost. The notifications and
 * text helpers read back what the push tests post, through the shadow notification manager.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;
import com.mivaren.context.ContextEngine;
import com.mivaren.context.Engine;
import com.mivaren.context.EngineManager;
import com.mivaren.context.SdkSeed;
import com.talvolia.debug.profile.DebugInfoActivity;
import com.talvolia.push.FCMMessageService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.AppHost;

/** Jobs A13, A17 and A18: the permission walk-through, push messages and the debug screens. */
@RunWith(RobolectricTestRunner.class)
public class AppDebugPushJobsTest {

    /**
     * Runs once before any test, so every test in the class talks to the same backend built from
     * the seed file that AppJobsTest also uses.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend(AppJobsTest.SEED);
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    /** Each test's device starts from the seed alone: the sandbox keeps the SDK's statics between tests. */
    @Before
    public void emptySdk() {
        Engine.Destroy(RuntimeEnvironment.getApplication(), null);
        SdkSeed.reset();
    }

    /**
     * Reads every notification posted so far in this sandbox through the Robolectric shadow of the
     * system NotificationManager; the list stays empty until a push has been handled.
     */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static String text(Notification notification) {
        // String.valueOf turns a missing text extra into the string "null" instead of throwing, so
        // a failed assertion still shows a readable value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * A13: turning monitoring back on without the activity permission opens the permission screen; its start
     * asks for location, location all the time and activity recognition in turn, then battery optimisation,
     * and the driver goes on to the launcher.
     */
    @Test
    public void monitoringOnWalksThroughThePermissions() throws Exception {
        // Monitoring starts on with the seed, so this first click turns it off and opens the date
        // and time dialogs that the two answer calls confirm in turn.
        SettingsActivity settings = (SettingsActivity) AppJobsTest.settings();
        settings.monitorDriveItem.toggleButton.performClick();
        AppHost.settle();
        AppJobsTest.answer(null, DialogInterface.BUTTON_POSITIVE);
        AppJobsTest.answer(null, DialogInterface.BUTTON_POSITIVE);
        // The second click turns monitoring back on; the sandbox has not granted the activity
        // permission, so the app opens the permission screen instead of switching straight back.
        settings.monitorDriveItem.toggleButton.performClick();
        AppHost.settle();

        Activity permissions = AppJobsTest.follow();
        assertEquals(MonitoringPermissionsActivity.class, permissions.getClass());
        // Tapping OK on the permission screen starts its first permission request.
        AppJobsTest.tap(permissions, "OK");
        List<Integer> asked = new ArrayList<>();
        ShadowActivity.PermissionsRequest request;
        // Each pass grants the pending request and feeds the result back, which makes the screen
        // ask for the next permission; the loop ends when nothing is pending or the same request
        // code comes back, so a repeated request cannot make it spin forever.
        while ((request = shadowOf(permissions).getLastRequestedPermission()) != null
                && !asked.contains(request.requestCode)) {
            asked.add(request.requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every permission in the request is reported as granted.
            permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // The three request codes must arrive in exactly this order; a skipped or reordered
        // request fails here.
        assertEquals(Arrays.asList(1027, 1028, 1030), asked);
        // After the last permission, the screen starts the system settings intent that asks for an
        // exemption from battery optimisation.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, AppHost.next().getAction());

        // Cancel on the permission screen leaves it and goes on to the launcher.
        AppJobsTest.tap(permissions, "Cancel");
        assertEquals(LauncherActivity.class.getName(), AppHost.next().getComponent().getClassName());
    }

    /** A17: an announcement push is shown as a notification to the signed-in driver. */
    @Test
    public void announcementPushIsNotified() throws Exception {
        AppHost.signIn(AppHost.seed(AppJobsTest.SEED));
        FCMMessageService service = Robolectric.setupService(FCMMessageService.class);
        // A data-only message carrying the announcement, title and channel_sid keys; its title
        // value is the text the notification must show.
        service.onMessageReceived(new RemoteMessage.Builder("fleet@fcm.example").addData("announcement", "1")
                .addData("title", "Depot closes at 6").addData("channel_sid", "CH100").build());
        // The push is handled asynchronously, so the test waits for a notification before counting
        // them.
        AppHost.waitFor(() -> !notifications().isEmpty());

        // Exactly one notification is expected, so a duplicate post fails here.
        assertEquals(1, notifications().size());
        assertEquals("Depot closes at 6", text(notifications().get(0)));
    }

    /** A17: an on-duty push starts the stopped engine again and shows its alert. */
    @Test
    public void onDutyPushRestartsTheEngine() throws Exception {
        AppHost.signIn(AppHost.seed(AppJobsTest.SEED));
        // Destroying the engine after sign-in puts it in the stopped state that the on-duty push
        // has to recover from; settle lets the shutdown finish before the check.
        Engine.Destroy(RuntimeEnvironment.getApplication(), null);
        AppHost.settle();
        assertFalse(Engine.IsInitialized());

        FCMMessageService service = Robolectric.setupService(FCMMessageService.class);
        service.onMessageReceived(new RemoteMessage.Builder("fleet@fcm.example").addData("type", "ONDUTY_EVENT")
                .addData("alert", "You are on duty").build());
        // Waits on both conditions, because the restart and the alert may finish in either order.
        AppHost.waitFor(() -> Engine.IsInitialized() && !notifications().isEmpty());

        assertTrue(Engine.IsInitialized());
        assertEquals("You are on duty", text(notifications().get(0)));
    }

    /** A17: a new push token is handed on to the engine. */
    @Test
    public void newTokenGoesToTheEngine() throws Exception {
        AppHost.signIn(AppHost.seed(AppJobsTest.SEED));
        // onNewToken is called directly on the service, as the messaging library does when it
        // issues a new token.
        Robolectric.setupService(FCMMessageService.class).onNewToken("fcm-token-2");
        AppHost.settle();

        // The token is read through reflection with setAccessible; engine.get(null) reads engine
        // as a static field, and PushToken is then invoked on the engine it holds.
        Field engine = EngineManager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Method pushToken = ContextEngine.class.getDeclaredMethod("PushToken");
        pushToken.setAccessible(true);
        assertEquals("fcm-token-2", pushToken.invoke(engine.get(null)));
    }

    /** A18: the unlocked debug section opens the debug info and the recorded locations. */
    @Test
    public void debugScreensShowInfoAndLocations() throws Exception {
        Activity settings = AppJobsTest.settings();
        // The version row on Legal, tapped ten times, unlocks the debug section, and follow picks
        // up the screen that opens.
        AppJobsTest.tap(settings, "Legal");
        Activity legal = AppJobsTest.follow();
        AppJobsTest.tapVersionTenTimes(legal);
        Activity debug = AppJobsTest.follow();
        AppJobsTest.tap(debug, "Debug info");
        Activity info = AppJobsTest.follow();
        assertEquals(DebugInfoActivity.class, info.getClass());
        // The assertion message prints every text on the screen when the user name line is
        // missing.
        assertTrue(AppJobsTest.texts(info).toString(), AppJobsTest.texts(info).contains("UserName: dana@fleet.test"));

        AppJobsTest.tap(debug, "Locations");
        Activity loma = AppJobsTest.follow();
        // Locations load asynchronously, so the test waits for the count line before it checks the
        // single seeded location, shown with six decimals and a distance.
        AppHost.waitFor(() -> AppJobsTest.texts(loma).toString().contains("1 locations"));
        assertTrue(AppJobsTest.texts(loma).toString(), AppJobsTest.texts(loma).toString().contains("1 locations"));
        assertTrue(AppJobsTest.texts(loma).toString(), AppJobsTest.texts(loma).toString().contains("37.774900, -122.419400  (0 m)"));
    }
}
