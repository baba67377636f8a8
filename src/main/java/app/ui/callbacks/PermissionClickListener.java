/*
 * Handles clicks for the monitoring-permission and login screens, choosing the action by kind and
 * casting target to match it. Kind 0 asks for coarse and fine location on API 23 and later. Kind 1
 * shows or hides the activity's location info text. Any other kind opens a password-reset dialog
 * over the LoginFragment's activity.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvolia.activities.MonitoringPermissionsActivity;

import gov.ca.dmv.testbuddy.R;

import androidx.core.app.ActivityCompat;
import app.common.Account;
import app.common.Dialogs;
import androidx.appcompat.app.AlertDialog;
import app.ui.DialogShowListener;
import app.ui.LoginFragment;
import util.StringUtils;

/**
 * Click listener shared by several screens; kind selects the action and the type of target.
 */
public final class PermissionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PermissionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MonitoringPermissionsActivity activity = (MonitoringPermissionsActivity) target;
                if (Build.VERSION.SDK_INT >= 23) {
                    // The request time is stored first, and 1027 is the request code that comes
                    // back with the permission result; below API 23 the click does nothing.
                    activity.permissionRequestTime = System.currentTimeMillis();
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                                    "android.permission.ACCESS_FINE_LOCATION"}, 1027);
                }
                return;
            }

            case 1: {
                TextView mPermissionInfo = ((MonitoringPermissionsActivity) target).locationInfoText;
                // A GONE view becomes VISIBLE, and any other state, including INVISIBLE, becomes
                // GONE.
                mPermissionInfo.setVisibility(mPermissionInfo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                return;
            }

            default: {
                LoginFragment loginFragment = (LoginFragment) target;
                Activity activity = loginFragment.getActivity();
                // A fragment that is no longer attached to an activity has nothing to show the
                // dialog over, so the click is ignored.
                if (activity != null) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.tt_reset_passowrd_dialog, null);
                    EditText resetEmailView = (EditText) dialogView.findViewById(R.id.email_address);
                    // Prefill the reset form with the stored e-mail address, if any.
                    String email = Account.getInstance(loginFragment.getContext()).getUsername();
                    if (!StringUtils.isEmpty(email)) {
                        resetEmailView.setText(email);
                    }
                    AlertDialog resetDialog = Dialogs.createCustomDialog(activity, dialogView,
                            loginFragment.getResources().getString(R.string.password_reset), null, null);
                    // The show listener is set before show(), so it runs on the first showing; it
                    // receives the fragment, the dialog, the e-mail field and the activity.
                    resetDialog.setOnShowListener(new DialogShowListener(loginFragment, resetDialog, resetEmailView, activity));
                    resetDialog.show();
                }
                return;
            }
        }
    }

}
