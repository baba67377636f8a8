/*
 * Handles clicks by kind and casts target to match. Kind 0 shows or hides a
 * MonitoringPermissionsActivity's info text, turning GONE into VISIBLE and any other state into
 * GONE. Any other kind starts a login attempt on a LoginFragment.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.TextView;

import com.talvolia.activities.MonitoringPermissionsActivity;

import app.ui.LoginFragment;

/**
 * Click listener shared by several screens; kind selects the action and the type of target.
 */
public final class SwitchingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SwitchingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                TextView mInfo = ((MonitoringPermissionsActivity) target).infoText;
                mInfo.setVisibility(mInfo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                return;
            }

            default: {
                LoginFragment loginFragment = (LoginFragment) target;
                loginFragment.attemptLogin();
                return;
            }
        }
    }

}
