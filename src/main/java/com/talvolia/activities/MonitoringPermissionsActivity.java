/*
 * Builds a list of permission items, each with a title that shows or hides its explanation and a
 * button that asks for the permission, plus start and cancel buttons. The start button and every
 * granted answer go through startPermissionFlow, which asks for the first missing item in a fixed
 * order and, when nothing is missing, hands over to LauncherActivity through onOptionSelected(0).
 * permissionRequestTime is the state shared between the request and its answer. It tells a refusal
 * the user made apart from one the system gave at once, and in the latter case a dialog points to
 * the settings page.
 */
package com.talvolia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivaren.context.Diag;

import app.common.Dialogs;
import app.common.PermissionUtils;
import app.service.ServiceFactory;
import app.ui.HeaderFragment;
import app.ui.callbacks.ActivityRecognitionClickListener;
import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.MonitoringClickListener;
import app.ui.callbacks.PermissionClickListener;
import app.ui.callbacks.PermissionSettingsClickListener;
import app.ui.callbacks.PermissionsOptionClickListener;
import app.ui.callbacks.PermissionsStartClickListener;
import app.ui.callbacks.SwitchingClickListener;
import app.ui.callbacks.ToggleVisibilityClickListener;

import gov.ca.dmv.testbuddy.R;

/**
 * Walks the driver through what drive monitoring needs: location (1027), location all the time
 * (1028, API 29+, only once location is allowed), activity recognition (1030, API 29+) and no
 * battery optimisation. Each item can be asked for on its own, or all in turn from the start
 * button. A refusal that comes back at once means the system no longer asks, so the app's
 * settings page is offered instead.
 */
public class MonitoringPermissionsActivity extends BaseTTActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * An answer faster than this cannot come from the user, so the system did not ask.
     */
    static final long SILENT_REFUSAL_MS = 500L;

    public TextView infoText;
    public TextView locationInfoText;
    public TextView backgroundInfoText;
    public TextView detailsText;
    /**
     * Set by startPermissionFlow just before each request and read in onRequestPermissionsResult
     * to time the answer.
     */
    public long permissionRequestTime;

    @Override
    public void onServicesReady(ServiceFactory services) {
        // The header and middle areas are cleared first so a second call builds the screen afresh
        // instead of stacking another copy.
        topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithBack(getString(R.string.Location_permission), true));

        middleLayout.removeAllViews();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) getResources().getDimension(R.dimen.margin_10_dip);
        list.setPadding(padding, padding, padding, padding);

        // This item passes no request listener, so it gets a title and text but no button.
        infoText = addItem(list, getString(R.string.permission_loc_notif_title),
                getString(R.string.permission_loc_notif_text), new SwitchingClickListener(this, 0), null);
        // The title tap uses the listener built with 1 and the button the one built with 0.
        locationInfoText = addItem(list, getString(R.string.Location_permission),
                getString(R.string.permission_loc_notif_text), new PermissionClickListener(this, 1),
                new PermissionClickListener(this, 0));
        backgroundInfoText = addItem(list, getString(R.string.monitoring_permission_background_title),
                getString(R.string.monitoring_permission_background_not_ready), new MonitoringClickListener(this, 1),
                new MonitoringClickListener(this, 0));
        detailsText = addItem(list, getString(R.string.Recognition_permission),
                getString(R.string.permission_recognition_notif_text), new ToggleVisibilityClickListener(this),
                new ActivityRecognitionClickListener(this));
        // With no text, the title gets no tap listener and addItem returns null, so only the
        // button acts, asking for battery exemption directly.
        addItem(list, getString(R.string.monitoring_permission_battery_title), null, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestBatteryOptimisation(MonitoringPermissionsActivity.this);
            }
        });

        Button start = new Button(this);
        start.setText(R.string.ok);
        start.setOnClickListener(new PermissionsStartClickListener(this));
        list.addView(start);
        Button done = new Button(this);
        done.setText(R.string.cancel);
        done.setOnClickListener(new PermissionsOptionClickListener(this));
        list.addView(done);

        middleLayout.addView(list);
    }

    /**
     * One item: a title that shows or hides its text, and a button that asks for the permission.
     * Returns the text view (gone at first), or null for an item without text.
     */
    TextView addItem(LinearLayout list, String title, String text, View.OnClickListener toggle,
                     View.OnClickListener request) {
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        list.addView(titleView);
        TextView textView = null;
        // The toggle listener is attached only when there is text, so a null text ignores the
        // toggle argument.
        if (text != null) {
            textView = new TextView(this);
            textView.setText(text);
            // Starts gone, so the list shows titles and buttons only until a title is tapped.
            textView.setVisibility(View.GONE);
            list.addView(textView);
            titleView.setOnClickListener(toggle);
        }
        if (request != null) {
            Button button = new Button(this);
            button.setText(title);
            button.setOnClickListener(request);
            list.addView(button);
        }
        return textView;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 0: the driver is done here; the launcher carries on with what was granted.
     */
    public void onOptionSelected(int option) {
        // Any other option does nothing.
        if (option == 0) {
            Intent intent = new Intent(this, LauncherActivity.class);
            // CLEAR_TOP removes the activities above an existing launcher, and SINGLE_TOP reuses
            // that launcher instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.stay, R.anim.stay);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.isGranted(permissions, grantResults)) {
            // Each grant moves on to the next missing item.
            startPermissionFlow(this);
        } else if (System.currentTimeMillis() - permissionRequestTime < SILENT_REFUSAL_MS) {
            Diag.d("MonitoringPermissions", "request " + requestCode + " refused without asking");
            Dialogs.showCustomDialog(this, "", getString(R.string.permission_loc_notif_text),
                    getString(R.string.settings), new PermissionSettingsClickListener(this),
                    getString(R.string.cancel), null);
        }
    }

    static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Location all the time can only be asked for once location is allowed.
     */
    public static boolean isBackgroundNotReady(Activity activity) {
        // Only fine location is checked, so a grant of coarse location alone still leaves
        // background location not ready.
        return !isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Asks for the first missing item, in order; once all are there the driver is done.
     */
    public static void startPermissionFlow(MonitoringPermissionsActivity activity) {
        // Stamped before any branch, so the timing also covers the battery step and the case where
        // nothing is asked.
        activity.permissionRequestTime = System.currentTimeMillis();
        if (!isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Coarse and fine location are asked together, but the flow counts location as allowed
            // only once fine location is granted.
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1027);
        } else if (Build.VERSION.SDK_INT >= 29 && !isGranted(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1028);
        } else if (Build.VERSION.SDK_INT >= 29 && !isGranted(activity, Manifest.permission.ACTIVITY_RECOGNITION)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACTIVITY_RECOGNITION}, 1030);
        } else if (!requestBatteryOptimisation(activity)) {
            activity.onOptionSelected(0);
        }
    }

    /**
     * True when the system keeps the app under battery optimisation.
     */
    public static boolean isBatteryOptimised(Context context) {
        // Below API 23 there is no battery exemption to check, so the app counts as not optimised
        // and the battery step is skipped.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is also treated as not optimised, so the request is never
        // launched.
        return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Asks the system to leave the app out of battery optimisation. True when the request was
     * launched, false when nothing needs asking or it could not be asked.
     */
    public static boolean requestBatteryOptimisation(Activity activity) {
        if (!isBatteryOptimised(activity)) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package URI names this app as the one to exempt.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Diag.e("MonitoringPermissions", "battery optimisation request failed", e);
            return false;
        }
    }
}
