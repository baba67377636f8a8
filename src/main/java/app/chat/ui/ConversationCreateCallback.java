/*
 * Reacts to the end of a typing-indicator call for a fragment. On success it re-enables the
 * message input button; on failure it shows an error dialog built with the given message. Both
 * results post their work through the fragment's postOnUi.
 */
package app.chat.ui;

import conversation.viewmodel.TypingIndicatorViewModel;

import java.util.Objects;

public class ConversationCreateCallback implements TypingIndicatorViewModel.TypingCompletionCallback {
    public final MessagesFragment owner;
    public final CharSequence message;

    public ConversationCreateCallback(MessagesFragment owner, CharSequence message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onSuccess() {
        owner.postOnUi(new Runnable() {
            @Override
            public void run() {
                owner.messageInput.getButton().setEnabled(true);
            }
        });
    }

    @Override
    public void onFailure() {
        MessagesFragment messagesFragment = owner;
        CharSequence charSequence = message;
        int n = MessagesFragment.DEFAULT_FLAG;
        // Throws a NullPointerException if owner is null, before anything is posted.
        Objects.requireNonNull(messagesFragment);
        messagesFragment.postOnUi(new ShowErrorDialogTask(messagesFragment, charSequence));
    }
}
