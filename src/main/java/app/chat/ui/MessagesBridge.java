/*
 * Wraps the messages fragment as a TypingStopListener, which onLoadMore passes through
 * TypingStopHandler to the view model.
 */
package app.chat.ui;

import conversation.viewmodel.TypingIndicatorViewModel;

public class MessagesBridge implements TypingIndicatorViewModel.TypingStopListener {
    public final MessagesFragment fragment;

    public MessagesBridge(final MessagesFragment fragment) {
        this.fragment = fragment;
    }
}
