/*
 * Declares observable lookups of chat messages: one by id, a whole dialog, or the part before or
 * after an index.
 */
package app.chat;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface MessageRepository {
    LiveData<MessageItem> getMessage(String id);

    LiveData<List<MessageItem>> getMessagesBefore(String dialogId, long idx);

    LiveData<List<MessageItem>> getMessagesAfter(String dialogId, long idx);

    LiveData<List<MessageItem>> getMessages(String dialogId);
}
