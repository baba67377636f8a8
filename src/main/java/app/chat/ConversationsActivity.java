/*
 * Keeps the MessagesListActivity that a leave or delete reports back to through
 * ConversationNamesViewModel.LeaveCallback.
 */
package app.chat;

import com.talvolia.messaging.ui.activity.MessagesListActivity;

import conversation.viewmodel.ConversationNamesViewModel;

/**
 * The conversation screen that waits for a leave or delete to end: it closes the progress and,
 * unless the operation failed, goes back.
 */
public class ConversationsActivity implements ConversationNamesViewModel.LeaveCallback {
    /**
     * The only state held; the callback acts on this activity.
     */
    public final MessagesListActivity activity;

    public ConversationsActivity(MessagesListActivity activity) {
        this.activity = activity;
    }
}
