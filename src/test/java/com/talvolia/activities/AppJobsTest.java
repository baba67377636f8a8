package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.common.Account;
import app.common.MonitoringModeManager;

import backend.BackendServer;

import com.mivaren.context.Engine;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.Organization;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.SdkSeed;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import start.AppHost;

/** Jobs A10 to A16 and A19: the tab bar, and the screens Settings opens, as a driver uses them. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    static final String SEED = "src/test/resources/app-seed.json";

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend(SEED);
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

    static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** The shown text view that reads this text, or whose text starts with it and a new line. */
    static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && (text.equals(((TextView) view).getText().toString())
                || ((TextView) view).getText().toString().startsWith(text + "\n"))) {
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

    /** The row or button that shows this text. */
    static View clickable(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in " + texts(activity), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the row or button that shows this text. */
    static void tap(Activity activity, String text) {
        clickable(activity, text).performClick();
        AppHost.settle();
    }

    /** Ten quick taps on Legal's version row. */
    static void tapVersionTenTimes(Activity legal) {
        View version = clickable(legal, "Version");
        for (int i = 0; i < 10; i++) {
            version.performClick();
        }
        AppHost.settle();
    }

    /** Types into the open dialog's text field, if it has one, and presses its button. */
    static void answer(String text, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        if (text != null) {
            ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        }
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        AppHost.settle();
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen the app opened last. */
    static Activity follow() throws Exception {
        Intent intent = AppHost.next();
        assertNotNull("no screen opened", intent);
        return AppHost.open(intent);
    }

    /** From the first tab to Settings, through the tab bar. */
    static Activity settings() throws Exception {
        Activity jobs = AppHost.signIn(AppHost.seed(SEED));
        AppHost.find(jobs, "layout_settings").performClick();
        return follow();
    }

    /** The SDK stand-in's answer to a query, once it has come back. */
    static <T> T query(java.util.function.Consumer<QueryHandler<T>> call) {
        final AtomicReference<T> out = new AtomicReference<>();
        call.accept(new QueryHandler<T>() {
            @Override
            public void Result(T result) {
                out.set(result);
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
        AppHost.waitFor(() -> out.get() != null);
        return out.get();
    }

    static IdentityHuman me() {
        return AppJobsTest.<ArrayList<IdentityHuman>>query(h -> FleetManager.GetMyIdentity(new ArrayList<Integer>(), h)).get(0);
    }

    /** A19: the tab bar goes from the first tab to Settings, and from there back to Jobs. */
    @Test
    public void tabBarSwitchesBetweenTabScreens() throws Exception {
        Activity settings = settings();
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(AppHost.find(settings, "layout_settings").isSelected());

        AppHost.find(settings, "layout_jobs").performClick();
        Activity jobs = follow();
        assertEquals(JobsActivity.class, jobs.getClass());
        assertTrue(AppHost.find(jobs, "layout_jobs").isSelected());
    }

    /** A10: the profile shows the identity from the SDK; a phone added on its form is stored and shown. */
    @Test
    public void profileAddsAPhone() throws Exception {
        Activity settings = settings();
        tap(settings, "Profile");
        Activity profile = follow();
        List<String> shown = texts(profile);
        assertTrue(shown.toString(), shown.contains("Dana") && shown.contains("Reyes") && shown.contains("Bayline Freight"));

        tap(profile, "Add phone");
        Intent form = AppHost.next();
        Activity phone = AppHost.open(form);
        tap(phone, "Phone number");
        answer("555-0142", DialogInterface.BUTTON_POSITIVE);
        tap(phone, "Add phone");

        assertEquals("555-0142", me().Phones().get(0).Number());
        assertTrue(phone.isFinishing());
        shadowOf(profile).receiveResult(form, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        AppHost.waitFor(() -> texts(profile).contains("555-0142"));
        assertTrue(texts(profile).toString(), texts(profile).contains("555-0142"));
    }

    /** A10: a new address entered on its form is stored in the driver's identity; its delete removes it. */
    @Test
    public void profileAddsAndDeletesAnAddress() throws Exception {
        Activity settings = settings();
        tap(settings, "Profile");
        Activity profile = follow();
        tap(profile, "Add address");
        Intent form = AppHost.next();
        Activity address = AppHost.open(form);
        tap(address, "Address line 1");
        answer("400 Harbor Way", DialogInterface.BUTTON_POSITIVE);
        tap(address, "City");
        answer("Oakland", DialogInterface.BUTTON_POSITIVE);
        tap(address, "Add address");

        assertEquals("400 Harbor Way", me().Addresses().get(0).Line1());
        assertEquals("Oakland", me().Addresses().get(0).City());
        assertTrue(address.isFinishing());

        shadowOf(profile).receiveResult(form, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        AppHost.waitFor(() -> findText(profile.getWindow().getDecorView(), "400 Harbor Way") != null);
        tap(profile, "400 Harbor Way");
        Activity edit = follow();
        tap(edit, "Delete address");
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(me().Addresses().isEmpty());
        assertTrue(edit.isFinishing());
    }

    /** A10: a vehicle registered by VIN is listed, and its row opens its identity screen. */
    @Test
    public void vehicleIdentityShowsTheVehicle() throws Exception {
        Activity settings = settings();
        tap(settings, "Add vehicle");
        Activity vehicles = follow();
        ((EditText) AppHost.find(vehicles, "vin_edit_text")).setText("1HGCM82633A004352");
        AppHost.find(vehicles, "add_button").performClick();
        AppHost.waitFor(() -> texts(vehicles).toString().contains("1HGCM82633A004352,"));
        View row = find(AppHost.find(vehicles, "vehicles_list_view"), TextView.class);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity vehicle = follow();

        assertEquals(IdentityVehicleActivity.class, vehicle.getClass());
        tap(vehicle, "Details");
        assertTrue(texts(vehicle).toString(), texts(vehicle).contains("1HGCM82633A004352"));
    }

    /** A11: Fleets lists the driver's organization, joins another by invite code, and leaves one. */
    @Test
    public void fleetsJoinAndLeave() throws Exception {
        Activity settings = settings();
        tap(settings, "Fleets");
        Activity fleets = follow();
        AppHost.waitFor(() -> texts(fleets).contains("Bayline Freight"));
        assertTrue(texts(fleets).toString(), texts(fleets).contains("Bayline Freight"));
        // The contact email is a link.
        assertEquals(1, ((TextView) AppHost.find(fleets, "contact_email")).getUrls().length);

        ((EditText) AppHost.find(fleets, "edit_text_token")).setText("SOUTH8");
        AppHost.find(fleets, "join_group_button").performClick();
        AppHost.waitFor(() -> texts(fleets).contains("Coastal Haulers"));
        assertTrue(texts(fleets).toString(), texts(fleets).contains("Coastal Haulers"));

        AppHost.find(fleets, "leave_button").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        answer(null, DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        ArrayList<Organization> orgs = query(h -> FleetManager.QueryOrgs(h));
        assertEquals(1, orgs.size());
        assertEquals("Coastal Haulers", orgs.get(0).Name());
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(fleets.isFinishing());
    }

    /** A12: turning drive monitoring off asks when it comes back on, stores the forced mode and plans the restart. */
    @Test
    public void monitorToggleOffAsksUntilWhen() throws Exception {
        SettingsActivity settings = (SettingsActivity) settings();
        assertTrue(MonitoringModeManager.isMonitoring(MonitoringModeManager.getMonitoringMode(settings)));

        settings.monitorDriveItem.toggleButton.performClick();
        AppHost.settle();
        List<String> prompt = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(prompt.toString(), prompt.contains("Turn drive monitoring back on at:"));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> !MonitoringModeManager.isMonitoring(MonitoringModeManager.getMonitoringMode(settings)));

        assertFalse(MonitoringModeManager.isMonitoring(MonitoringModeManager.getMonitoringMode(settings)));
        assertTrue(com.talvolia.workers.MonitorModeWorker2.getExpirationTimestamp(settings) > System.currentTimeMillis());
    }

    /**
     * A14: log out syncs up, cancels the sync workers, stops the engine, removes the credentials and starts over at
     * the launcher.
     */
    @Test
    public void logoutStartsOver() throws Exception {
        Activity settings = settings();
        assertTrue(Account.getInstance(settings).isLoggedIn());
        tap(settings, "Log out");
        answer(null, DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> settings.isFinishing());

        assertFalse(Account.getInstance(settings).isLoggedIn());
        assertFalse(Engine.IsInitialized());
        for (String worker : new String[] {"com.mivaren.worker.syncup", "com.mivaren.worker.synctrip"}) {
            List<WorkInfo> work = WorkManager.getInstance(settings).getWorkInfosForUniqueWork(worker).get();
            assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());
        }
        Intent next = AppHost.next();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A15: ten taps on Legal's version row unlock the debug section of Settings. */
    @Test
    public void versionTapsUnlockDebugMenu() throws Exception {
        Activity settings = settings();
        assertFalse(texts(settings).contains("Debug info"));
        tap(settings, "Legal");
        Activity legal = follow();
        tapVersionTenTimes(legal);
        Activity unlocked = follow();
        assertTrue(texts(unlocked).toString(), texts(unlocked).contains("Debug info"));
    }

    /** A15: Feedback offers sending a mail to support. */
    @Test
    public void feedbackSendsMail() throws Exception {
        Activity settings = settings();
        tap(settings, "Feedback");
        Activity feedback = follow();
        tap(feedback, "Send feedback");
        Intent chooser = AppHost.next();
        assertNotNull(texts(feedback).toString(), chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }

    /** A16: without a Vinli connection the login form shows; its credentials connect through the backend. */
    @Test
    public void vinliConnects() throws Exception {
        Activity settings = settings();
        tap(settings, "Vinli diagnostics");
        Activity vinli = follow();
        ((EditText) AppHost.find(vinli, "vinli_email_edit_text")).setText("dana@vinli.test");
        ((EditText) AppHost.find(vinli, "vinli_password_edit_text")).setText("obd2pass");
        AppHost.find(vinli, "vinli_sign_in_button").performClick();
        AppHost.waitFor(() -> vinli.isFinishing());

        assertTrue(vinli.isFinishing());
        assertNotNull(BackendServer.instance.users.get("dana@fleet.test").get("vinliToken"));
    }
}
