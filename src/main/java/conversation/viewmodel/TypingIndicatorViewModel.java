/*
 * Everything keys off typingUserQuery. Setting it to a dialog id makes the switchMaps swap in that
 * dialog's messages, its typing line, its member line and its upload state. typingUserId and
 * typingConversationId are separate triggers whose switchMaps read the current id only when a date
 * arrives, so the id must be set before either date. Sending, typing notices and paging older
 * messages all look up the subscribed Twilio channel for that id. Each of them does nothing, fails
 * or returns false when there is no such channel.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.twilio.chat.Channel;
import com.twilio.chat.Message;
import com.twilio.chat.Messages;

import java.util.List;

import app.chat.DialogEntity;
import app.chat.MessageItem;
import app.service.ChannelBinding;
import app.service.ChannelsListener;
import app.service.ChatService;
import app.service.MessageCallbackListener;
import media.ChannelState;

/**
 * The state of one conversation screen (MessagesFragment). typingUserQuery holds the dialog id.
 * typingUsers gives the stored messages once, newest first; typingUserId and typingConversationId
 * hold the dates of the newest and the oldest message shown, and typingEvents and
 * conversationMessages give the messages stored later that are newer or older than those.
 * typingText names the members typing, onlineText the other members, typingState the upload
 * state. Sending and loading older messages go through the chat service.
 */
public class TypingIndicatorViewModel extends AndroidViewModel {

    /** Told when a load of older messages has ended (MessagesBridge). */
    public interface MessagesListener {
    }

    /** Same role as MessagesListener. */
    public interface TypingStopListener extends MessagesListener {
    }

    /** The outcome of a send. */
    public interface TypingCompletionCallback {
        void onSuccess();

        void onFailure();
    }

    public final ChatService repository;

    public final MutableLiveData<String> typingUserQuery = new MutableLiveData<>();

    public final MutableLiveData<Long> typingUserId = new MutableLiveData<>();

    public final MutableLiveData<Long> typingConversationId = new MutableLiveData<>();

    public final LiveData<List<MessageItem>> typingUsers;

    public final LiveData<List<MessageItem>> typingEvents;

    public final LiveData<List<MessageItem>> conversationMessages;

    public final LiveData<String> typingText;

    public final LiveData<String> onlineText;

    public final LiveData<ChannelState> typingState;

    public TypingIndicatorViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        typingUsers = Transformations.switchMap(typingUserQuery,
                id -> repository.database.messageRepository().getMessages(id));
        // The id is read at the moment a date arrives, not observed. A later id change therefore
        // does not refresh this list until a new date is set.
        typingEvents = Transformations.switchMap(typingUserId,
                date -> repository.database.messageRepository().getMessagesBefore(typingUserQuery.getValue(), date));
        // Uses the same pattern as typingEvents, but with getMessagesAfter keyed by
        // typingConversationId.
        conversationMessages = Transformations.switchMap(typingConversationId,
                date -> repository.database.messageRepository().getMessagesAfter(typingUserQuery.getValue(), date));
        // The service's list of typing names is turned into one display string by typingLine.
        typingText = Transformations.switchMap(typingUserQuery,
                id -> Transformations.map(repository.observeTypingUsers(id), TypingIndicatorViewModel::typingLine));
        onlineText = Transformations.switchMap(typingUserQuery,
                id -> Transformations.map(repository.database.dialogUserDao().observeUsersInDialog(id),
                        DialogEntity::formatUserNames));
        // The id is passed straight to observeConsumption through a method reference.
        typingState = Transformations.switchMap(typingUserQuery, repository::observeConsumption);
    }

    /**
     * Joins the names with commas and ends with a space and an ellipsis. For example, ["A", "B"]
     * gives "A, B …". A null or empty list gives "", which blanks the line.
     */
    static String typingLine(List<String> names) {
        if (names == null || names.isEmpty()) {
            return "";
        }
        StringBuilder line = new StringBuilder();
        for (String name : names) {
            // The separator is added only before the second and later names.
            if (line.length() > 0) {
                line.append(", ");
            }
            line.append(name);
        }
        return line.append(" \u2026").toString();
    }

    /** The subscribed channel of this conversation, or null. */
    Channel channel() {
        // Before typingUserQuery is set, the id is null and no lookup happens.
        String id = typingUserQuery.getValue();
        return id != null ? repository.findSubscribedChannel(id) : null;
    }

    /**
     * Sends a text message. callback learns the outcome; without a channel it fails at once.
     */
    public void sendMessage(String text, TypingCompletionCallback callback) {
        Channel channel = channel();
        Messages messages = channel != null ? channel.getMessages() : null;
        // callback is used unchecked here, so callers must pass a non-null one. A missing channel
        // or missing Messages fails at once without any network call.
        if (messages == null) {
            callback.onFailure();
            return;
        }
        // The outcome reaches callback through TypingCompletionAdapter.
        messages.sendMessage(Message.options().withBody(text),
                new MessageCallbackListener(repository, new TypingCompletionAdapter(this, callback)));
    }

    /** Tells the other members that the local user is typing. */
    public void typing() {
        Channel channel = channel();
        // Without a subscribed channel, the typing notice is silently skipped.
        if (channel != null) {
            channel.typing();
        }
    }

    /**
     * Fetches the page of messages before the oldest stored one from Twilio; they are stored and
     * then reach conversationMessages. handler learns when the fetch has ended. Returns false
     * when there is nothing to fetch.
     */
    public boolean loadMore(final TypingStopHandler handler) {
        // The dialog id and the channel are captured now, so changing the query while the load is
        // in flight does not redirect it.
        final String dialogId = typingUserQuery.getValue();
        final Channel channel = channel();
        // A false return means handler is never called. The caller must not wait for onStopTyping
        // in that case.
        if (channel == null || channel.getMessages() == null) {
            return false;
        }
        // getFirstIndex is a database read, so it runs on the executor. Its result is posted back
        // to the main handler, where the Twilio request is made.
        repository.database.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Long first = repository.database.messageDao().getFirstIndex(dialogId);
                repository.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null index means no message is stored, and 0 means the very first
                        // message is already held. Either way there is nothing older, so handler
                        // is told at once even though loadMore has already returned true.
                        if (first == null || first <= 0) {
                            handler.onStopTyping();
                            return;
                        }
                        // first - 1 is the index just below the oldest stored message: a stored
                        // first index of 40 asks Twilio from 39. The page size is 20.
                        channel.getMessages().getMessagesBefore(first - 1, 20,
                                new ChannelsListener(new ChannelBinding(repository, dialogId, handler)));
                    }
                });
            }
        });
        // True means handler will be called once the load ends or turns out to be empty.
        return true;
    }
}
