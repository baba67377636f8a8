/*
 * Checks the refusals and error paths behind the driver jobs: a locked or rejected monitoring
 * change, an unknown invite code, a refused diagnostics sign-in and an incomplete phone form. It
 * uses the seed file and screen-walking helpers of AppJobsTest, with the same per-class backend
 * and per-test SDK reset. dialogTexts reads whichever dialog is showing, so a test can assert on
 * an error message without knowing the dialog's class. Each test then checks that nothing was
 * stored: the toggle, the monitoring mode, the organization list, the backend user record or the
 * identity's phones stay as they were.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.common.MonitoringModeManager;

import backend.BackendServer;

import com.mivaren.context.Engine;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Organization;
import com.mivaren.context.SdkSeed;

import gov.ca.dmv.testbuddy.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import start.AppHost;

/** The rules and error paths that jobs A10 to A16 rest on, met as a driver meets them. */
@RunWith(RobolectricTestRunner.class)
public class AppJobRulesTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend(AppJobsTest.SEED);
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    @Before
    public void emptySdk() {
        Engine.Destroy(RuntimeEnvironment.getApplication(), null);
        SdkSeed.reset();
    }

    /** The texts of the open dialog. */
    static List<String> dialogTexts() {
        // getLatestDialog still returns the last dialog after it has been dismissed, so isShowing
        // is checked as well; a missing or closed dialog gives an empty list, which makes a
        // contains check fail instead of throwing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : AppHost.texts(dialog.getWindow().getDecorView());
    }

    /** A12: where the work schedule drives monitoring and off-duty tracking is not allowed, the toggle stays put. */
    @Test
    public void scheduleDrivenDutyLocksTheMonitorToggle() throws Exception {
        JSONObject seed = AppHost.seed(AppJobsTest.SEED);
        // Turning off allowOffDutyTracking in the first client config before sign-in is what hands
        // the monitoring toggle to the work schedule.
        seed.getJSONArray("clientConfigs").getJSONObject(0).put("allowOffDutyTracking", false);
        Activity jobs = AppHost.signIn(seed);
        AppHost.find(jobs, "layout_settings").performClick();
        SettingsActivity settings = (SettingsActivity) AppJobsTest.follow();

        settings.monitorDriveItem.toggleButton.performClick();
        AppHost.settle();

        assertTrue(dialogTexts().toString(), dialogTexts().contains("Drive monitoring follows your work schedule."));
        // The toggle is still selected and the mode is still AUTOMATIC, which shows that the click
        // changed nothing.
        assertTrue(settings.monitorDriveItem.toggleButton.isSelected());
        assertEquals(MonitoringModeManager.MonitoringMode.AUTOMATIC, MonitoringModeManager.getMonitoringMode(settings));
    }

    /** A12: monitoring can be turned off only until a time more than a minute ahead; an earlier one is refused. */
    @Test
    public void monitoringOffUntilNowIsRefused() throws Exception {
        SettingsActivity settings = (SettingsActivity) AppJobsTest.settings();
        settings.monitorDriveItem.toggleButton.performClick();
        AppHost.settle();
        // The pickers are set to today and the current hour and minute; with no seconds in the
        // picker, the chosen time is at or before now, so it is not more than a minute ahead and
        // must be refused.
        Calendar now = Calendar.getInstance();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        // OK on the date dialog opens the time dialog, which the next cast picks up as the latest
        // dialog.
        AppJobsTest.answer(null, DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        AppJobsTest.answer(null, DialogInterface.BUTTON_POSITIVE);

        assertTrue(dialogTexts().toString(), dialogTexts().contains("Please choose a date and time in the future."));
        // Dismissing the error leaves monitoring as it was.
        AppJobsTest.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.monitorDriveItem.toggleButton.isSelected());
        assertEquals(MonitoringModeManager.MonitoringMode.AUTOMATIC, MonitoringModeManager.getMonitoringMode(settings));
    }

    /** A11: an unknown invite code joins nothing and says what went wrong. */
    @Test
    public void unknownInviteCodeJoinsNothing() throws Exception {
        Activity settings = AppJobsTest.settings();
        AppJobsTest.tap(settings, "Fleets");
        Activity fleets = AppJobsTest.follow();
        ((EditText) AppHost.find(fleets, "edit_text_token")).setText("NOSUCH1");
        AppHost.find(fleets, "join_group_button").performClick();
        AppHost.waitFor(() -> dialogTexts().contains("Something went wrong. Please try again."));

        assertTrue(dialogTexts().toString(), dialogTexts().contains("Something went wrong. Please try again."));
        // Only the organization from the seed remains, so the failed join stored nothing.
        ArrayList<Organization> orgs = AppJobsTest.query(h -> FleetManager.QueryOrgs(h));
        assertEquals(1, orgs.size());
    }

    /** A16: a wrong Vinli password is refused by the backend; the form stays and no token is kept. */
    @Test
    public void wrongVinliPasswordKeepsTheForm() throws Exception {
        Activity settings = AppJobsTest.settings();
        AppJobsTest.tap(settings, "Vinli diagnostics");
        Activity vinli = AppJobsTest.follow();
        ((EditText) AppHost.find(vinli, "vinli_email_edit_text")).setText("dana@vinli.test");
        ((EditText) AppHost.find(vinli, "vinli_password_edit_text")).setText("wrongpass");
        AppHost.find(vinli, "vinli_sign_in_button").performClick();
        // The backend's refusal comes back asynchronously as an error dialog.
        AppHost.waitFor(() -> dialogTexts().contains("Error"));

        assertTrue(dialogTexts().toString(), dialogTexts().contains("Error"));
        assertFalse(vinli.isFinishing());
        // The backend's user record holds no diagnostics token after the refusal.
        assertNull(BackendServer.instance.users.get("dana@fleet.test").get("vinliToken"));
    }

    /** A10: a phone without a number is not saved, and the form stays open. */
    @Test
    public void phoneWithoutNumberIsNotSaved() throws Exception {
        Activity settings = AppJobsTest.settings();
        AppJobsTest.tap(settings, "Profile");
        Activity profile = AppJobsTest.follow();
        AppJobsTest.tap(profile, "Add phone");
        Activity phone = AppJobsTest.follow();
        // The form's own Add phone button is pressed with the number field empty; the field's
        // title turning red is how the form marks it.
        AppJobsTest.tap(phone, "Add phone");

        assertEquals(ContextCompat.getColor(phone, R.color.red), ((AddPhoneActivity) phone).phoneField.titleTextView.getCurrentTextColor());
        assertFalse(phone.isFinishing());
        // The identity read back from the SDK has no phones.
        assertTrue(AppJobsTest.me().Phones().isEmpty());
    }
}
