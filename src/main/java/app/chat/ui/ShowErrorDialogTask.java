package app.chat.ui;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.FragmentActivity;

import dialogs.ProgressDialogHolder;

import gov.ca.dmv.testbuddy.R;

/**
 * Runnable that puts an unsent message back into the input and then shows a generic error dialog.
 * It needs an attached activity, which is used as the dialog context.
 */
public class ShowErrorDialogTask implements Runnable {
    public final MessagesFragment owner;
    public final CharSequence message;

    public ShowErrorDialogTask(MessagesFragment owner, CharSequence message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // Posted to the input view rather than run inline. The button is re-enabled and the text
        // restored, with the caret after the last character. message must be non-null because its
        // length sets the caret.
        owner.messageInput.post(new Runnable() {
            @Override
            public void run() {
                owner.messageInput.getButton().setEnabled(true);
                owner.messageInput.getInputEditText().setText(message);
                owner.messageInput.getInputEditText().setSelection(message.length());
            }
        });

        FragmentActivity activity = owner.getActivity();
        // The theme is resolved twice: first from 0, then from that result. The wrapper context
        // gets the second result, while the dialog itself is built with the first.
        int style = ProgressDialogHolder.resolveDialogTheme(activity, 0);

        final AlertController.AlertParams builder =
                new AlertController.AlertParams(new ContextThemeWrapper(
                        activity,
                        ProgressDialogHolder.resolveDialogTheme(
                                activity, style
                        )
                ));
        builder.mTitle = builder.mContext.getText(R.string.error);
        // The dialog always shows the fixed something_went_wrong text; the message field only goes
        // back into the input.
        builder.mMessage = owner.getString(R.string.something_went_wrong);
        builder.mPositiveButtonText = owner.getString(R.string.ok);
        // With no listener, OK only closes the dialog.
        builder.mPositiveButtonListener = null;
        final ProgressDialogHolder dialog = new ProgressDialogHolder(builder.mContext, style);
        builder.apply(dialog.alert);
        // AlertParams starts with mCancelable true and nothing here changes it, so back and
        // outside touches cancel the dialog.
        dialog.setCancelable(builder.mCancelable);
        if (builder.mCancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogInterface.OnKeyListener onKeyListener = builder.mOnKeyListener;
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }

        dialog.show();
    }
}
