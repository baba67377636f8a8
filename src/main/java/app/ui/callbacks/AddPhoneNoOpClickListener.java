/*
 * Dialog button listener for the add-phone screen whose click has no effect of its own; the
 * activity passed to the constructor is not kept.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.AddPhoneActivity;

/**
 * Click listener that does nothing.
 */
public class AddPhoneNoOpClickListener implements DialogInterface.OnClickListener {

    public AddPhoneNoOpClickListener(AddPhoneActivity addPhoneActivity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
