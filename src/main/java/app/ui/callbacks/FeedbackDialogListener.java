/*
 * Dialog button handler whose click does nothing; its constructor accepts a feedback activity but
 * keeps no reference.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.FeedbackActivity;

public class FeedbackDialogListener implements DialogInterface.OnClickListener {

    public FeedbackDialogListener(FeedbackActivity feedbackActivity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
