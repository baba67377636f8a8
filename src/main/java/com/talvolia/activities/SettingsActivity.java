/*
 * Builds and runs the settings screen. Once services are ready, it fetches the session, fleet and
 * vinli services, then fills the scroll area with rows chosen from the account type, client
 * config, config flags and debug state; each row is tagged with a MenuItem2 ordinal. Row clicks
 * come back through onItemClick, which maps the ordinal back to the enum to open screens or
 * dialogs. Toggles come back through onToggle, which hands off to MonitorDriveTask or
 * ManualDriveTask. The toggle rows are kept in fields so those tasks, the dialog listeners and
 * onResumeFragments can reset them, and while resumed a local broadcast receiver rebuilds the menu
 * when the engine lifecycle reports state 0.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.Account;
import app.common.AccountPickListener;
import app.common.ActionListener;
import app.common.AppConfig;
import app.common.AppMode;
import app.common.BackgroundExecutor;
import app.common.ConfigReader;
import app.common.Dialogs;
import app.common.MonitoringModeManager;
import android.Manifest;

import app.service.AccountManager;
import app.service.FleetService;
import app.service.ServiceFactory;
import app.service.VinliTokenStore;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SectionHeaderFragment;
import app.ui.TabButtonsFragment;
import app.ui.TextRowFragment;
import app.ui.TextWithToggleFragment;

import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.LaunchCompletionListener;
import app.ui.callbacks.LogoutDialogListener;
import app.ui.callbacks.SettingsFileCallback;
import app.ui.callbacks.SettingsMenuListener;

import androidx.core.app.ActivityCompat;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.PageResult;
import com.talvolia.debug.loma.LomaActivity;
import com.talvolia.debug.profile.DebugInfoActivity;
import com.talvolia.workers.MonitorModeWorker2;

import androidx.appcompat.app.AlertDialog;

import gov.ca.dmv.testbuddy.R;

import java.io.File;

import diagnostics.DiagnosticsZipTask;

public class SettingsActivity extends BaseTTActivity implements AccountPickListener, ActionListener {
    /**
     * Lifecycle state value that triggers a menu rebuild in stateReceiver; it is also the default
     * when the intent carries no state extra.
     */
    public static final int NO_STATE = 0;

    /**
     * All items in the table
     *
     */
    public enum MenuItem2 {
        /**
         * Declaration order matters: each row stores ordinal() as its id and onItemClick indexes
         * values() with it, so reordering or inserting constants changes which action a row
         * triggers.
         */
        MENU_ACCOUNT,
        MENU_EXTRA_INFO,
        MENU_LOGOUT,
        MENU_PROFILE,
        MENU_FLEETS,
        MENU_SCHEDULES,
        MENU_VEHICLE_CLASS,
        MENU_MONITOR_DRIVE,
        MENU_MANUAL_DRIVE,
        MENU_FEEDBACK,
        MENU_LEGAL,
        MENU_ADD_VEHICLE,
        MENU_VINLI,
        MENU_DEBUG_INFO,
        MENU_DEBUG_LOCATIONS,
        MENU_DEBUG_SEND_LOG,
        MENU_DEBUG_SEND_DIAG,
    }

    /**
     * These three services are assigned in onServicesReady and read by rebuildMenu without null
     * checks, so the menu must not be built before that callback.
     */
    public AccountManager session;
    public FleetService featureFlags;
    /**
     * A non-null token changes both how the MENU_VINLI row looks and what a click on it does.
     */
    public VinliTokenStore vinliState;

    /**
     * Kept so the toggles can be reset by the tasks, the dialog listeners, onToggle and
     * onResumeFragments; each stays null until rebuildMenu adds its row, and callers check for
     * null first.
     */
    public TextWithToggleFragment manualDriveItem;
    public TextWithToggleFragment monitorDriveItem;
    public TextRowFragment accountItem;
    public TextRowFragment debugNoteItem;
    /**
     * Set only when the debug section is built; MENU_DEBUG_SEND_DIAG zips the files in it.
     */
    public File diagDir;

    @Override
    public void onServicesReady(ServiceFactory factory) {
        this.screenState = AppMode.SETTINGS;

        // Services are fetched before anything is built because rebuildMenu reads all three.
        this.vinliState = (VinliTokenStore) factory.getService(28);
        this.session = (AccountManager) factory.getService(23);
        this.featureFlags = (FleetService) factory.getService(2);

        // adds header fragment
        this.topLayout.removeAllViews();
        // The header area was cleared first, so a repeated call leaves only one header.
        this.showInHeader(HeaderFragment.newInstance(this.getResources().getString(R.string.settings)));

        this.rebuildMenu();
        this.rebuildHeader();
    }

    /**
     * Returns the monitor drives label, followed by the date until which
     * the current mode holds when one is set
     *
     * @return text to show on the screen
     */
    public final String getMonitorSummary() {
        // Single space that separates the label from the until-clause.
        final String DATE_FLAG = " ";

        Context context = this.getApplicationContext();
        // DateUtils below treats this value as epoch milliseconds.
        long date = MonitorModeWorker2.getExpirationTimestamp(context);

        String until = "";
        // A timestamp of 0 or less means no expiration is set, so only the label is returned.
        if (date > 0L) {
            // Shows both date and time, with an abbreviated month and no year.
            int flags =
                    DateUtils.FORMAT_SHOW_TIME |
                            DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_NO_YEAR |
                            DateUtils.FORMAT_ABBREV_MONTH;
            String dateStr = DateUtils.formatDateTime(context, date, flags);
            until = DATE_FLAG + getResources().getString(R.string.drive_monitoring_until, dateStr);
        }

        String base = getResources().getString(R.string.monitor_drives);
        return base + until;
    }

    /**
     * Replaces the bottom area with a divider above the tab buttons; it runs when services are
     * ready and again after a successful group refresh.
     */
    public final void rebuildHeader() {
        this.bottomLayout.removeAllViews();

        DividerFragment divider = new DividerFragment();
        this.commitFragment(this.bottomLayout.getId(), divider, null);

        TabButtonsFragment tabs = new TabButtonsFragment();
        this.commitFragment(this.bottomLayout.getId(), tabs, null);
    }

    /**
     * Rebuilds the whole scroll area from scratch. Rows are committed in the order shown, each
     * followed by a divider, and their ids are MenuItem2 ordinals that onItemClick decodes.
     */
    public final void rebuildMenu() {
        this.scrollLayout.removeAllViews();
        TextRowFragment text;
        DividerFragment divider;
        Context context = this.getApplicationContext();
        // The account drives the customer and shouldMonitor checks for several rows below.
        Account account = Account.getInstance(context);

        // add Account title
        SectionHeaderFragment account_title = SectionHeaderFragment.newInstance(this.getResources().getString(R.string.account));
        this.commitFragment(this.scrollLayout.getId(), account_title, null);
        // Kept in a field so onResumeFragments can refresh the username shown in this row.
        this.accountItem = TextRowFragment.newInstance(MenuItem2.MENU_ACCOUNT.ordinal(), Account.getInstance(this).getUsername(), true);
        this.showInScrollable(this.accountItem);
        divider = new DividerFragment();
        this.commitFragment(this.scrollLayout.getId(), divider, null);

        PageResult identity = this.session.getIdentityConfig();
        // Extra info appears only when the identity config has at least one result; a null or
        // empty config hides it.
        if ((identity != null) && (! identity.getResults().isEmpty())) {
            text = TextRowFragment.newInstance(MenuItem2.MENU_EXTRA_INFO.ordinal(), this.getResources().getString(R.string.extra_info), true);
            this.commitFragment(this.scrollLayout.getId(), text, null);
            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);
        }

        BWClientConfig clientConfig = this.session.getClientConfig();
        // A missing client config shows logout by default, unlike the trip-recording and
        // add-vehicle rows below, which need a config.
        boolean showLogout = (clientConfig == null) || clientConfig.showLogout();
        if (showLogout) {
            text = TextRowFragment.newInstance(MenuItem2.MENU_LOGOUT.ordinal(), this.getResources().getString(R.string.logout), false);
            this.commitFragment(this.scrollLayout.getId(), text, null);
            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);
        }

        // when in data collector mode, skip the user settings other than logout
        if (! AppConfig.isDataCollectorEnabled(context)) {
            // add Preferences title
            SectionHeaderFragment preferences = SectionHeaderFragment.newInstance(this.getResources().getString(R.string.preferences));
            this.commitFragment(this.scrollLayout.getId(), preferences, null);

            // add Profile item
            text = TextRowFragment.newInstance(MenuItem2.MENU_PROFILE.ordinal(), this.getResources().getString(R.string.Profile), true);
            this.commitFragment(this.scrollLayout.getId(), text, null);
            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);

            // add Fleets item
            if (ConfigReader.getBoolean(context, "teams.enable", true) && (
                    this.session.shouldShowJoinFleet() || this.getAuthService().hasOrganizations())) {
                text = TextRowFragment.newInstance(MenuItem2.MENU_FLEETS.ordinal(), this.getResources().getString(R.string.fleets), true);
                this.commitFragment(this.scrollLayout.getId(), text, null);
                divider = new DividerFragment();
                this.commitFragment(this.scrollLayout.getId(), divider, null);
            }

            // Schedules needs both the fleet service feature and the session flag.
            if (this.featureFlags.hasSchedules() && this.session.shouldShowSchedules()) {
                text = TextRowFragment.newInstance(MenuItem2.MENU_SCHEDULES.ordinal(), this.getResources().getString(R.string.Schedules), true);
                this.commitFragment(this.scrollLayout.getId(), text, null);
                divider = new DividerFragment();
                this.commitFragment(this.scrollLayout.getId(), divider, null);
            }

            if (!account.isCustomer()) {
                text = TextRowFragment.newInstance(MenuItem2.MENU_VEHICLE_CLASS.ordinal(), this.getResources().getString(R.string.Vehicle_class), true);
                this.commitFragment(this.scrollLayout.getId(), text, null);
                divider = new DividerFragment();
                this.commitFragment(this.scrollLayout.getId(), divider, null);
            }

            // not shown to customers
            clientConfig = this.session.getClientConfig();
            // A null config hides this row; when shown, the toggle starts on if the current mode
            // counts as monitoring.
            boolean showTripRecordingSetting = (clientConfig != null) && clientConfig.showTripRecordingSettings();
            if (showTripRecordingSetting && !account.isCustomer()) {
                this.monitorDriveItem =
                        TextWithToggleFragment.newInstance(
                                MenuItem2.MENU_MONITOR_DRIVE.ordinal(),
                                this.getMonitorSummary(),
                                MonitoringModeManager.isMonitoring(MonitoringModeManager.getMonitoringMode(context)));
                this.showInScrollable(this.monitorDriveItem);
                divider = new DividerFragment();
                this.commitFragment(this.scrollLayout.getId(), divider, null);
            }

            // not shown to customers
            boolean showManualModeSwitch = ConfigReader.getBoolean(context, "manual.mode.switch.enable", false);
            if (showManualModeSwitch && !account.isCustomer()) {
                this.manualDriveItem =
                        TextWithToggleFragment.newInstance(
                                MenuItem2.MENU_MANUAL_DRIVE.ordinal(),
                                this.getResources().getString(R.string.manual_drive_detection),
                                MonitoringModeManager.isManual(MonitoringModeManager.getMonitoringMode(context)));
                this.showInScrollable(this.manualDriveItem);
                divider = new DividerFragment();
                this.commitFragment(this.scrollLayout.getId(), divider, null);
            }
        }

        // add Other title
        SectionHeaderFragment other = SectionHeaderFragment.newInstance(this.getResources().getString(R.string.other));
        this.commitFragment(this.scrollLayout.getId(), other, null);

        // Feedback appears if any one of contact, rate or share is offered.
        if (this.session.shouldShowContact() || this.session.shouldShowRateApp() || this.session.shouldShowShareApp()) {
            text = TextRowFragment.newInstance(MenuItem2.MENU_FEEDBACK.ordinal(), this.getResources().getString(R.string.feedback), true);
            this.commitFragment(this.scrollLayout.getId(), text, null);
            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);
        }

        // add Legal item
        text = TextRowFragment.newInstance(MenuItem2.MENU_LEGAL.ordinal(), this.getResources().getString(R.string.legal), true);
        this.commitFragment(this.scrollLayout.getId(), text, null);
        divider = new DividerFragment();
        this.commitFragment(this.scrollLayout.getId(), divider, null);

        // add Add vehicle item when VIN scan is enabled
        clientConfig = this.session.getClientConfig();
        // This row checks customer status through session.session, while the rows above use
        // Account.
        boolean addVehicle = (clientConfig != null) && clientConfig.showVinScan() && !this.session.session.isCustomer();
        if (addVehicle) {
            text = TextRowFragment.newInstance(MenuItem2.MENU_ADD_VEHICLE.ordinal(), this.getResources().getString(R.string.Add_vehicle), true);
            this.commitFragment(this.scrollLayout.getId(), text, null);
            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);
        }

        // add Vinli item
        if (ConfigReader.getBoolean(context, "vinli.enable", false) && (account.shouldMonitor())) {
            TextRowFragment view;

            // A stored token switches to the detailed row with a green bullet icon instead of the
            // plain row.
            if (this.vinliState.token != null) {
                // use a specific view to show that vinli is connected
                int margins = R.dimen.view_size_10_dip;
                int padding = R.dimen.view_size_10_dip;
                view = TextRowFragment.newInstanceWithArgs(
                        MenuItem2.MENU_VINLI.ordinal(),                             // item id
                        this.getResources().getString(R.string.vinli_diagnostics),  // left text #1
                        false, R.color.black,                                       // left bold & color
                        false, "",                                                  // right text #1
                        R.drawable.bullet_green, margins, padding,                  // right icon & sizes
                        "", 0,                                                      // right text #2
                        false, false);
            } else {
                view = TextRowFragment.newInstance(MenuItem2.MENU_VINLI.ordinal(), this.getResources().getString(R.string.vinli_diagnostics), true);
            }

            this.commitFragment(this.scrollLayout.getId(), view, null);

            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);
        }

        // add Debug title
        if (AppConfig.isDebugEnabled(context) || this.getBWApp().debugUnlocked) {
            SectionHeaderFragment debug = SectionHeaderFragment.newInstance(this.getResources().getString(R.string.Debug));
            this.commitFragment(this.scrollLayout.getId(), debug, null);

            // add Debug Info
            text = TextRowFragment.newInstance(MenuItem2.MENU_DEBUG_INFO.ordinal(), this.getResources().getString(R.string.Debug_info), true);
            this.commitFragment(this.scrollLayout.getId(), text, null);
            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);

            // add Locations
            text = TextRowFragment.newInstance(MenuItem2.MENU_DEBUG_LOCATIONS.ordinal(), this.getResources().getString(R.string.locations), true);
            this.commitFragment(this.scrollLayout.getId(), text, null);
            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);

            // add Send Debug Note
            this.debugNoteItem = TextRowFragment.newInstance(MenuItem2.MENU_DEBUG_SEND_LOG.ordinal(), this.getResources().getString(R.string.Send_debug_note), true);
            this.showInScrollable(this.debugNoteItem);
            divider = new DividerFragment();
            this.commitFragment(this.scrollLayout.getId(), divider, null);

            // add Send Diagnostics only if directory exists and has files
            this.diagDir = new File(this.getApplicationContext().getFilesDir().getAbsolutePath() + "/diag");
            if (this.diagDir.exists() && this.diagDir.isDirectory()) {
                int length = this.diagDir.listFiles().length;
                // The label carries the file count, e.g. three files give the send_diag text
                // followed by " (3)"; an empty folder hides the row.
                if (length > 0) {
                    text = TextRowFragment.newInstance(MenuItem2.MENU_DEBUG_SEND_DIAG.ordinal(), this.getResources().getString(R.string.send_diag) + " (" + length + ")", true);
                    this.commitFragment(this.scrollLayout.getId(), text, null);
                    divider = new DividerFragment();
                    this.commitFragment(this.scrollLayout.getId(), divider, null);
                }
            }
        }

        // add empty trailing header
        SectionHeaderFragment version = SectionHeaderFragment.newInstance("");
        this.commitFragment(this.scrollLayout.getId(), version, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Removes the receiver registered in onResumeFragments, so lifecycle-driven rebuilds
        // happen only while the screen is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.stateReceiver);
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        if (this.accountItem != null) {
            // Re-read on each resume so the account row shows the current username.
            String username = Account.getInstance(this).getUsername();
            TextView text = (TextView) this.accountItem.getView().findViewById(R.id.text_row_text_main);
            text.setText(username);
        }

        if (this.monitorDriveItem != null) {
            // Resyncs the toggles and the summary with the stored mode on each resume, so a switch
            // left in a requested position is corrected.
            this.monitorDriveItem.setToggled(
                    MonitoringModeManager.isMonitoring(MonitoringModeManager.getMonitoringMode(this)));
            this.monitorDriveItem.textView.setText(this.getMonitorSummary());
        }

        if (this.manualDriveItem != null) {
            this.manualDriveItem.setToggled(
                    MonitoringModeManager.isManual(MonitoringModeManager.getMonitoringMode(this)));
        }

        // Listens for engine lifecycle broadcasts; this is paired with the unregister call in
        // onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.stateReceiver, new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE"));

        // Refreshes groups if they are stale; on success the header is rebuilt on the UI thread,
        // and errors are ignored.
        this.getAuthService().refreshGroupsIfStale(new FleetService.OrganizationCallback() {
            @Override
            public void onSuccess() {
                SettingsActivity.this.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SettingsActivity.this.rebuildHeader();
                    }
                });
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Applies the given monitoring mode
     *
     */
    public static void startMonitoring(SettingsActivity activity, MonitoringModeManager.MonitoringMode mode) {
        // The physical-activity flag is set only when ACTIVITY_RECOGNITION is not granted and the
        // requested mode needs it; LaunchCompletionListener receives it along with the dialog and
        // the mode.
        boolean showPhysicalActivity = false;
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) &&
                MonitoringModeManager.needsActivityRecognition(mode))
            showPhysicalActivity = true;

        // The progress dialog is shown before the engine starts and is handed to the completion
        // listener.
        AlertDialog dialog = Dialogs.showProgress(activity, R.string.please_wait);
        ((BWApplication) activity.getApplication()).startEngine(
                mode,
                true, false,
                new LaunchCompletionListener(activity, dialog, showPhysicalActivity, mode));
    }

    /**
     * Handles clicks on menu items
     *
     */
    @Override
    public void onItemClick(int id) {
        Intent i;
        // Typed null listener, passed where a dialog button needs no action.
        DialogInterface.OnClickListener none = null;
        // id must be a MenuItem2 ordinal; for any other number, values()[id] throws
        // ArrayIndexOutOfBoundsException.
        MenuItem2 item = MenuItem2.values()[id];

        // The toggle items have no case here, so a click id for them does nothing.
        switch (item) {
            case MENU_ACCOUNT:
                startActivity(new Intent(this, UserAccountActivity.class));
                // Each screen-opening case applies the same slide animation pair right after
                // startActivity.
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_EXTRA_INFO:
                startActivity(new Intent(this, IdentityExtraFieldsActivity.class));
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_LOGOUT:
                // Only the confirming button gets a listener; none is passed for the other.
                Dialogs.showYesNoDialog(this,
                        this.getResources().getString(R.string.logout),
                        this.getResources().getString(R.string.do_you_want_to_logout),
                        new LogoutDialogListener(this), none);
                break;

            case MENU_PROFILE:
                startActivity(new Intent(this, ProfileActivity.class));
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_FLEETS:
                startActivity(new Intent(this, FleetsActivity.class));
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_SCHEDULES:
                startActivity(new Intent(this, SchedulesActivity.class));
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_VEHICLE_CLASS:
                startActivity(new Intent(this, VehicleClassActivity.class));
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_FEEDBACK:
                startActivity(new Intent(this, FeedbackActivity.class));
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_LEGAL:
                i = new Intent(this, LegalActivity.class);
                startActivity(i);
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_ADD_VEHICLE:
                startActivity(new Intent(this, AddVehicleActivity.class));
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_VINLI:
                // Without a token the connect screen opens; with one, a message dialog reports
                // that it is already connected.
                if (this.vinliState.token == null) {
                    i = new Intent(this, VinliActivity.class);
                    this.startActivity(i);
                    this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                } else {
                    String title = this.getResources().getString(R.string.vinli_diagnostics);
                    String message = getResources().getString(R.string.vinli_already_connected);
                    String btn = this.getResources().getString(R.string.ok);
                    Dialogs.showMessageDialog(this, title, message, btn, none);
                }
                break;

            case MENU_DEBUG_INFO:
                i = new Intent(this, DebugInfoActivity.class);
                startActivity(i);
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_DEBUG_LOCATIONS:
                i = new Intent(this, LomaActivity.class);
                startActivity(i);
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_DEBUG_SEND_DIAG: {
                // cache folder for the diagnostics archive
                Context app = getApplicationContext();
                // The archive is written under the cache dir, apart from the diag folder in the
                // files dir that holds the source files.
                File dir = new File(app.getCacheDir(), "diagnostics/");

                // make sure directory exists before proceeding
                if (!dir.exists() && !dir.mkdirs()) {
                    // Reached only when the folder is missing and cannot be created, so an error
                    // toast shows instead of zipping.
                    Toast toast = Toast.makeText(app, this.getString(R.string.error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                } else {
                    // remove a previous archive before zipping again
                    final File diag = new File(dir, "diag.zip");
                    // Deletes an earlier archive so each send starts from a fresh file.
                    if (diag.exists()) diag.delete();

                    // zip the files of the diag folder in the background
                    this.showProgress();
                    // The zip runs on a background executor and reports through the main looper to
                    // SettingsFileCallback, which gets the archive file; diagDir must already have
                    // been set by the debug section of rebuildMenu.
                    BackgroundExecutor.execute(new DiagnosticsZipTask(
                            this.diagDir.getAbsolutePath(), diag.getAbsolutePath(),
                            Looper.getMainLooper(),
                            new SettingsFileCallback(this, app, diag)
                    ));
                }
            } break;

            case MENU_DEBUG_SEND_LOG: {
                // The popup needs an anchor, so the case quits quietly when the row or its view is
                // absent.
                if (this.debugNoteItem == null) break;
                View view = this.debugNoteItem.getView();
                if (view == null) break;

                PopupMenu popup = new PopupMenu(this, view);
                // SettingsMenuListener handles the entry chosen from menu_send_debug_note.
                popup.setOnMenuItemClickListener(new SettingsMenuListener(this));
                popup.inflate(R.menu.menu_send_debug_note);

                // show the menu
                popup.show();
            } break;
        }
    }

    /**
     * Callback for toggle button
     */
    @Override
    public void onToggle(int id, boolean toggled) { // The state of the toggle button "on" or "off" is returned here
        // monitoring and manual driving won't start when duty-is-schedule-driven
        if ((! this.getUserService().canTrackOffDuty()) && this.getAuthService().hasSchedules()) {
            Dialogs.showMessageDialog(this, "", this.getResources().getString(R.string.drive_monitoring_duty_is_schedule_driven), this.getResources().getString(R.string.ok), null);
            // The switch that fired already shows the user's choice, so it is flipped back to
            // !toggled; other ids only get the message.
            if (id == MenuItem2.MENU_MONITOR_DRIVE.ordinal()) {
                if (this.monitorDriveItem != null)
                    this.monitorDriveItem.setToggled(!toggled);
            } else if(id == MenuItem2.MENU_MANUAL_DRIVE.ordinal()) {
                if (this.manualDriveItem != null)
                    this.manualDriveItem.setToggled(!toggled);
            }

            return;
        }

        // check purpose of the toggle
        if (id == MenuItem2.MENU_MONITOR_DRIVE.ordinal()) {
            // Both tasks are posted through runOnUi and receive the new switch state.
            SettingsActivity.this.runOnUi(new MonitorDriveTask(this, toggled));
        } else if (id == MenuItem2.MENU_MANUAL_DRIVE.ordinal()) {
            SettingsActivity.this.runOnUi(new ManualDriveTask(this, toggled));
        }
    }

    /**
     * Content refresh is not used on this screen
     */
    @Override
    public void refreshContent() {
    }

    /**
     * Currently not supported by the Settings Screen
     */
    @Override
    public void finishWithResult() {
    }

    // Rebuilds the menu when the engine lifecycle reports state 0
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only interested in state 0
            int state = intent.getIntExtra("state", NO_STATE);
            // A missing extra defaults to NO_STATE, so it also triggers a rebuild.
            if (state != NO_STATE) return;

            // Rebuild the menu
            SettingsActivity.this.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Runs through runOnUi because it replaces every row in the scroll area.
                    SettingsActivity.this.rebuildMenu();
                }
            });
        }
    };
}
