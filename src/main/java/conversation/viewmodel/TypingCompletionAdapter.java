/*
 * Bridges the chat service's completion callback to the screen's TypingCompletionCallback by
 * forwarding success and failure unchanged.
 */
package conversation.viewmodel;

import app.service.ChatService;

/**
 * Passes the outcome of a chat operation on to the screen's callback.
 */
public class TypingCompletionAdapter implements ChatService.CompletionCallback {
    public final TypingIndicatorViewModel viewModel;
    public final TypingIndicatorViewModel.TypingCompletionCallback callback;

    public TypingCompletionAdapter(TypingIndicatorViewModel viewModel,
                                   TypingIndicatorViewModel.TypingCompletionCallback callback) {
        this.viewModel = viewModel;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // With a null callback, the outcome is dropped silently. The same holds for onFailure.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
