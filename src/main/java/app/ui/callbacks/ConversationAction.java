/*
 * Runs a deferred launcher action. For kind 0 it opens the messages list for the given
 * conversation id under DIALOG_ID and finishes the launcher; any other kind does nothing.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.messaging.ui.activity.MessagesListActivity;

/**
 * Kind 0: the launcher was opened from a chat notification; the conversation (DIALOG_ID) replaces
 * the launcher.
 */
public final class ConversationAction implements Runnable {
    public final LauncherActivity activity;
    public final String conversationId;
    public final int kind;

    public ConversationAction(LauncherActivity activity, String conversationId, int kind) {
        this.activity = activity;
        this.conversationId = conversationId;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            return;
        }
        Intent intent = new Intent(activity, MessagesListActivity.class);
        intent.putExtra("DIALOG_ID", conversationId);
        activity.startActivity(intent);
        // Finishing removes the launcher from the back stack, so leaving the conversation does not
        // return to it.
        activity.finish();
    }
}
