package app.common;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talvolia.activities.AddPhoneActivity;

/**
 * OK handler for a phone text dialog: when the text changed, it updates the phone screen's draft
 * phone and its phone row, then hides the keyboard.
 */
public class EditTextConfirmListener implements DialogInterface.OnClickListener {
        @NonNull
        public final EditText editText;
        @NonNull
        public final String originalText;
        @Nullable
        public final DialogUtils.ActionCallback callback;
        @NonNull
        public final FragmentActivity activity;

        public EditTextConfirmListener(@NonNull EditText editText, @NonNull String originalText, @Nullable DialogUtils.ActionCallback callback, @NonNull FragmentActivity activity) {
            this.editText = editText;
            this.originalText = originalText;
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            String newText = editText.getText().toString();
            if (!newText.equals(originalText)) {
                // activity must be the AddPhoneActivity that opened the dialog.
                final AddPhoneActivity phoneActivity = (AddPhoneActivity) activity;
                phoneActivity.draftPhone.setPhone(newText);
                phoneActivity.phoneField.updateText(phoneActivity.draftPhone.getPhoneOrEmpty(phoneActivity));
            }
            // Runs whether or not the text changed.
            DialogUtils.refreshActivityLater(activity);
        }
    }
