package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import app.common.DialogUtils;

import java.util.Objects;

/**
 * Dialog button listener that hands the stored text to the fragment's activity when enabled.
 */
public final class RenameConfirmListener implements DialogInterface.OnClickListener {

    /**
     * The fragment
     */
    public final LoginFragment owner;

    /**
     * Whether the text is handed on when the button is clicked
     */
    public final boolean enabled;

    /**
     * Text handed on when the button is clicked
     */
    public final String text;

    /**
     * Creates the listener
     */
    public RenameConfirmListener(LoginFragment owner, boolean enabled, String text) {
        this.owner = owner;
        this.enabled = enabled;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dlg, int response) {
        Fragment fragment = owner;
        boolean isLogged = enabled;
        String localPasscode = text;
        int index = LoginFragment.NO_ERROR;
        // Throws if the listener was built without a fragment, even when the text would not be
        // handed on.
        Objects.requireNonNull(fragment);
        // The clicked button is ignored; only the enabled flag decides whether the stored text is
        // shown.
        if (isLogged) {
            DialogUtils.showMessage(fragment.getActivity(), localPasscode);
        }
    }
}
