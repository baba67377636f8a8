/*
 * Builds a scrolling debug profile screen of labelled rows describing the signed-in account,
 * source control details, app configuration, build and device, followed by action rows.
 * onServicesReady fills the screen once the service factory is available. It commits section
 * headers, then rows each followed by a divider, and the order of the calls is the order on
 * screen. Action rows carry numbers that onDebugAction switches on to throw a crash, open a dialog
 * for entering a GitHub token, send local LED broadcasts or clear the stored access token.
 * getTokenLabel supplies the masked token text for its row.
 */
package com.talvolia.debug.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mivaren.context.ActivityManager;

import app.common.Account;
import app.common.AccountPickListener;
import app.common.AppConfig;
import app.common.ConfigReader;
import app.common.Dialogs;
import app.common.MonitoringModeManager;
import app.service.AuthService;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SectionHeaderFragment;
import app.ui.callbacks.BaseTTActivity;

import androidx.appcompat.app.AlertDialog;

import gov.ca.dmv.testbuddy.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import rows.AccountRowDialog;
import com.talvolia.debug.profile.DialogShowListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DebugInfoActivity extends BaseTTActivity implements AccountPickListener {

    /**
     * Kept in a field, unlike every other row, which exists only as a local in onServicesReady.
     */
    public AccountRowDialog tokenItem;
    /**
     * Shared by all instances. Locale.US fixes day and month names to English whatever the device
     * language.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);

    @Override
    public void onServicesReady(ServiceFactory services) {
        final Context context = this.getApplicationContext();

        // The auth service supplies the two host URLs shown in the APP section.
        final AuthService authService = (AuthService)services.getService(13);

        // Header and scroll containers are emptied before rows are committed, so a repeated call
        // starts from a blank screen.
        topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithBack("Profile", true));
        scrollLayout.removeAllViews();

        //Account
        final Account account = Account.getInstance(context);
        // Every commit below appends into scrollLayout, so call order is the on-screen order.
        final SectionHeaderFragment sectionUser = SectionHeaderFragment.newInstance("USER");
        commitFragment(scrollLayout.getId(), sectionUser, null);

        //Full Name
        final DividerFragment dividerFullName = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerFullName, null);
        String firstName;
        // Each name is read while holding the account's monitor.
        synchronized (account) {
            firstName = account.firstName;
        }
        String lastName;
        synchronized (account) {
            lastName = account.lastName;
        }
        // A null name would be printed as the text "null" by string concatenation.
        final AccountRowDialog fullName =
                AccountRowDialog.newTextRow("FullName: " + firstName + " " + lastName,
                        13);
        commitFragment(scrollLayout.getId(), fullName, null);
        final DividerFragment dividerUserName = new DividerFragment();

        //User name
        commitFragment(scrollLayout.getId(), dividerUserName, null);
        final AccountRowDialog username =
                AccountRowDialog.newTextRow("UserName: " + account.getUsername(), 13);
        commitFragment(scrollLayout.getId(), username, null);
        final DividerFragment dividerConsumerId = new DividerFragment();

        //Consumer Id
        commitFragment(scrollLayout.getId(), dividerConsumerId, null);
        final AccountRowDialog creationTime =
                AccountRowDialog.newTextRow("ConsumerId: " + account.getConsumerId(), 13);
        commitFragment(scrollLayout.getId(), creationTime, null);
        final DividerFragment dividerPassword = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerPassword, null);

        //Remove token
        final AccountRowDialog logcatFile =
                AccountRowDialog.newActionRow(
                        6, "Remove Token", 13, R.drawable.disclosure_2x);
        // Action 6 matches the case in onDebugAction that clears the account's access token.
        commitFragment(scrollLayout.getId(), logcatFile, null);
        final DividerFragment dividerLogcatDebug = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerLogcatDebug, null);
        //Git
        final SectionHeaderFragment sectionGit = SectionHeaderFragment.newInstance("GIT");
        commitFragment(scrollLayout.getId(), sectionGit, null);
        final DividerFragment dividerSectionEnvironment = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerSectionEnvironment, null);
        //Github Token
        tokenItem = AccountRowDialog.newActionRow(
                1, getTokenLabel(), 13, R.drawable.ic_edit_32_black);
        // Action 1 matches the case that opens the token entry dialog. The label comes from
        // getTokenLabel, so only a masked form of the token is displayed.
        commitFragment(scrollLayout.getId(), tokenItem, null);
        final DividerFragment dividerGithubToken = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerGithubToken, null);
        //Git Branch
        final AccountRowDialog branch =
                AccountRowDialog.newTextRow("Branch: release/Android-TLFleet-prod-17.4.22052301.321", 13);
        // The branch and hash rows are fixed text, not read at runtime.
        commitFragment(scrollLayout.getId(), branch, null);
        final DividerFragment dividerBranch = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerBranch, null);
        //Git Branch Hash
        final AccountRowDialog branchHash = AccountRowDialog.newTextRow("BranchHash: 93e1375c9", 13);
        commitFragment(scrollLayout.getId(), branchHash, null);
        final DividerFragment dividerHash = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerHash, null);
        //APP
        final SectionHeaderFragment sectionApp = SectionHeaderFragment.newInstance("APP");
        commitFragment(scrollLayout.getId(), sectionApp, null);
        final DividerFragment dividerAppSection = new DividerFragment();
        //Running Since
        commitFragment(scrollLayout.getId(), dividerAppSection, null);
        // Start time comes from the application object and is formatted with the shared US-locale
        // pattern.
        final AccountRowDialog runningSince =
                AccountRowDialog.newTextRow("RunningSince: " + DATE_FORMAT.format(new Date(getBWApp().startTime)), 13);
        commitFragment(scrollLayout.getId(), runningSince, null);
        final DividerFragment dividerRunningSince = new DividerFragment();
        //Host Us
        commitFragment(scrollLayout.getId(), dividerRunningSince, null);
        // Both host rows read fields of the auth service's API client directly.
        final AccountRowDialog hostUs = AccountRowDialog.newTextRow("Host US: " +
                authService.apiClient.baseUrl, 13);
        commitFragment(scrollLayout.getId(), hostUs, null);
        final DividerFragment dividerHostUs = new DividerFragment();
        //Host Personal
        commitFragment(scrollLayout.getId(), dividerHostUs, null);
        final AccountRowDialog hostPower = AccountRowDialog.newTextRow("Host Personal: " +
                authService.apiClient.regionBaseUrl, 13);
        commitFragment(scrollLayout.getId(), hostPower, null);
        final DividerFragment dividerPower = new DividerFragment();
        //Backend target
        commitFragment(scrollLayout.getId(), dividerPower, null);
        // Environment, theme flag and debug flag come from AppConfig; the vinli, score and teams
        // values come from ConfigReader keys.
        AccountRowDialog hostCommonCloud = AccountRowDialog.newTextRow("BackendTarget: " +
                AppConfig.getEnvironment(context), 13);
        commitFragment(scrollLayout.getId(), hostCommonCloud, null);
        DividerFragment dividerCommonCloud = new DividerFragment();

        commitFragment(scrollLayout.getId(), dividerCommonCloud, null);
        final AccountRowDialog slideMenu =
                AccountRowDialog.newTextRow("ThemeEnable: " + AppConfig.isThemeEnabled(context),
                        13);
        commitFragment(scrollLayout.getId(), slideMenu, null);
        final DividerFragment dividerSlideMenu = new DividerFragment();

        commitFragment(scrollLayout.getId(), dividerSlideMenu, null);
        final AccountRowDialog vinli =
                AccountRowDialog.newTextRow("VinliEnable: " + ConfigReader.getBoolean(context, "vinli.enable", false), 13);
        commitFragment(scrollLayout.getId(), vinli, null);
        final DividerFragment dividerVinli = new DividerFragment();

        commitFragment(scrollLayout.getId(), dividerVinli, null);
        // A missing or empty score.type is shown as a built-in label rather than as a blank value.
        final String scoreType = ConfigReader.getString(context, "score.type");
        final AccountRowDialog scoreTypeDialog =
                AccountRowDialog.newTextRow("ScoreType: " + (scoreType == null || scoreType.length() == 0 ? "mivaren" : scoreType), 13);
        commitFragment(scrollLayout.getId(), scoreTypeDialog, null);
        final DividerFragment dividerScoreType = new DividerFragment();

        commitFragment(scrollLayout.getId(), dividerScoreType, null);
        final AccountRowDialog teams =
                AccountRowDialog.newTextRow("TeamsEnable: " + ConfigReader.getBoolean(context, "teams.enable", true), 13);
        commitFragment(scrollLayout.getId(), teams, null);
        final DividerFragment dividerTeams = new DividerFragment();

        //Debug enable
        commitFragment(scrollLayout.getId(), dividerTeams, null);
        final AccountRowDialog debugEnable =
                AccountRowDialog.newTextRow("DebugEnable: " + AppConfig.isDebugEnabled(context), 13);
        commitFragment(scrollLayout.getId(), debugEnable, null);
        final DividerFragment dividerDebugEnable = new DividerFragment();

        //Monitoring
        commitFragment(scrollLayout.getId(), dividerDebugEnable, null);
        // Shows the monitoring mode name, then the count of active manual drives reported by
        // ActivityManager.
        AccountRowDialog monitoring =
                AccountRowDialog.newTextRow("Monitoring: " + MonitoringModeManager.getMonitoringModeName(context), 13);
        commitFragment(scrollLayout.getId(), monitoring, null);
        DividerFragment dividerMonitoring = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerMonitoring, null);
        AccountRowDialog activeManual =
                AccountRowDialog.newTextRow("Active monitoring: " + ActivityManager.ActiveManualDrives().size(), 13);
        commitFragment(scrollLayout.getId(), activeManual, null);
        DividerFragment dividerActiveManual = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerActiveManual, null);

        //Build
        final SectionHeaderFragment sectionBuild = SectionHeaderFragment.newInstance("BUILD");
        commitFragment(scrollLayout.getId(), sectionBuild, null);
        final DividerFragment dividerBuildSection = new DividerFragment();
        //Application Name
        commitFragment(scrollLayout.getId(), dividerBuildSection, null);
        // The app name is read from resources. The id, version, SDK version, flavor and build type
        // rows that follow are fixed strings.
        final AccountRowDialog appName =
                AccountRowDialog.newTextRow("AppName: " + this.getResources().getString(R.string.app_name),
                        13);
        commitFragment(scrollLayout.getId(), appName, null);
        final DividerFragment dividerAppName = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerAppName, null);
        //Application Id
        final AccountRowDialog appId =
                AccountRowDialog.newTextRow("AppId: gov.ca.dmv.testbuddy",
                        13);
        commitFragment(scrollLayout.getId(), appId, null);
        final DividerFragment dividerAppId = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerAppId, null);
        //Application Version
        final AccountRowDialog appVersion =
                AccountRowDialog.newTextRow("AppVersion: 17.4.22052301.321.321",
                        13);
        commitFragment(scrollLayout.getId(), appVersion, null);
        final DividerFragment dividerAppVersion = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerAppVersion, null);
        //SDK Version
        final AccountRowDialog sdkVersion =
                AccountRowDialog.newTextRow("SdkVersion: 17.4.22052301",
                        13);
        commitFragment(scrollLayout.getId(), sdkVersion, null);
        final DividerFragment dividerSkdVersion = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerSkdVersion, null);
        //Flavor
        final AccountRowDialog flavor = AccountRowDialog.newTextRow("Flavor: dmvcaProd",
                13);
        commitFragment(scrollLayout.getId(), flavor, null);
        final DividerFragment dividerFlavor = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerFlavor, null);
        //Build Type
        final AccountRowDialog buildType =
                AccountRowDialog.newTextRow("BuildType: release",
                        13);
        commitFragment(scrollLayout.getId(), buildType, null);
        final DividerFragment dividerBuildType = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerBuildType, null);
        //Device
        final String device_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // uuid keeps this initial value if getBytes throws.
        String uuid = "";
        try {
            // nameUUIDFromBytes builds a name-based (type 3, MD5) UUID, so the same device ID
            // always maps to the same upper-case UUID. getBytes with a charset name declares the
            // checked UnsupportedEncodingException caught below.
            uuid = UUID.nameUUIDFromBytes(device_id.getBytes(
                    "utf8")).toString().toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.toString();
        }
        SectionHeaderFragment mdeviceSection = SectionHeaderFragment.newInstance("DEVICE");
        commitFragment(scrollLayout.getId(), mdeviceSection, null);
        final DividerFragment deviceSection = new DividerFragment();
        //UUID
        commitFragment(scrollLayout.getId(), deviceSection, null);
        AccountRowDialog deviceId = AccountRowDialog.newTextRow("UUID: " + uuid, 13);
        commitFragment(scrollLayout.getId(), deviceId, null);
        DividerFragment dividerDeviceId = new DividerFragment();
        //Manufacturer
        commitFragment(scrollLayout.getId(), dividerDeviceId, null);
        // Manufacturer, model, release and SDK level come from the platform's Build constants.
        AccountRowDialog manufacturer = AccountRowDialog.newTextRow("Manufacturer: " + Build.MANUFACTURER, 13);
        commitFragment(scrollLayout.getId(), manufacturer, null);
        DividerFragment dividerManufacturer = new DividerFragment();
        //Model
        commitFragment(scrollLayout.getId(), dividerManufacturer, null);
        AccountRowDialog model = AccountRowDialog.newTextRow("Model: " + Build.MODEL, 13);
        commitFragment(scrollLayout.getId(), model, null);
        DividerFragment dividerModel = new DividerFragment();
        //AndroidRelease
        commitFragment(scrollLayout.getId(), dividerModel, null);
        AccountRowDialog aRelease = AccountRowDialog.newTextRow("AndroidRelease: " + Build.VERSION.RELEASE, 13);
        commitFragment(scrollLayout.getId(), aRelease, null);
        DividerFragment dividerARelease = new DividerFragment();
        //AndroidSDK
        commitFragment(scrollLayout.getId(), dividerARelease, null);
        AccountRowDialog aSdk = AccountRowDialog.newTextRow("AndroidSDK: " + Build.VERSION.SDK_INT, 13);
        commitFragment(scrollLayout.getId(), aSdk, null);
        DividerFragment dividerASdk = new DividerFragment();
        commitFragment(scrollLayout.getId(), dividerASdk, null);

        SectionHeaderFragment sectionMobelisk = SectionHeaderFragment.newInstance("MOBELISK");
        commitFragment(scrollLayout.getId(), sectionMobelisk, null);
        final AccountRowDialog l_on =
                AccountRowDialog.newActionRow(3, "LED ON!", 13, R.drawable.disclosure_2x);
        // Actions 3 and 4 match the cases that send the LED on and LED off broadcasts.
        commitFragment(scrollLayout.getId(), l_on, null);
        final DividerFragment div_l_on = new DividerFragment();
        commitFragment(scrollLayout.getId(), div_l_on, null);
        final AccountRowDialog l_off =
                AccountRowDialog.newActionRow(4, "LED OFF!", 13, R.drawable.disclosure_2x);
        commitFragment(scrollLayout.getId(), l_off, null);

        SectionHeaderFragment sectionCrash = SectionHeaderFragment.newInstance("CRASH");
        commitFragment(scrollLayout.getId(), sectionCrash, null);
        final AccountRowDialog crash =
                AccountRowDialog.newActionRow(5, "SIMULATE A CRASH", 13, R.drawable.disclosure_2x);
        // Action 5 matches the case that throws a RuntimeException.
        commitFragment(scrollLayout.getId(), crash, null);
        final DividerFragment div_crash = new DividerFragment();
        commitFragment(scrollLayout.getId(), div_crash, null);
        // Closes the list with a section header that has no title text.
        SectionHeaderFragment testfiesta_id = SectionHeaderFragment.newInstance("");
        commitFragment(scrollLayout.getId(), testfiesta_id, null);
    }

    public final String getTokenLabel() {
        String token = AppConfig.getGitHubToken(this);
        // A missing token, or one under 16 characters, shows a placeholder; otherwise only the
        // first and last 8 characters are shown. For a 40-character token those are characters 0–7
        // and 32–39. The 16-character minimum keeps the two slices from overlapping.
        return (token == null || token.length() < 16) ?
                "Token: (empty/invalid)" :
                ("Token: " + token.substring(0, 8) + " ... " + token.substring(token.length() - 8));
    }

    @Override
    public void finishWithResult() {
        // Goes back first, then replaces the transition with the left_slide_in and right_slide_out
        // animations.
        this.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in,
                R.anim.right_slide_out);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onDebugAction(int action) {
        // Action numbers without a case fall through the switch and do nothing.
        switch (action) {
            case 5: {
                // Nothing in this method catches it, so it propagates to whoever delivered the
                // action.
                throw new RuntimeException("This is a crash");
            }
            case 1: {
                LayoutInflater inflater = this.getLayoutInflater();
                // Inflated with no parent because the dialog supplies its own container; the lint
                // warning about that is suppressed.
                @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_fragment_enter_github_token, null);
                final EditText editTextView = (EditText) dialogView.findViewById(R.id.edit_text_github_token);

                final AlertDialog dialog = Dialogs.buildDialog(this, dialogView, getResources().getString(R.string.Github), null, null);
                // The show listener is handed the activity, the dialog and the text field, and it
                // runs once the dialog is displayed.
                dialog.setOnShowListener(new DialogShowListener(this, dialog, editTextView));
                dialog.show();
                break;
            }
            case 3: {
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process. The action string alone selects LED on or off.
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("com.talvolia.broadcast.MOBELISK_LED_ON"));
                break;
            }
            case 4: {
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("com.talvolia.broadcast.MOBELISK_LED_OFF"));
                break;
            }
            case 6: {
                final Account account = Account.getInstance(this);
                // Clears the token on the shared account instance. The rows already on screen are
                // not rebuilt.
                account.clearAccessToken();
                break;
            }
        }
    }
}
