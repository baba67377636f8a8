/*
 * Declares the message storage calls that the chat tasks use.
 */
package app.chat;

import java.util.List;

public interface MessageDao {
    void insertMessage(MessageEntity message);

    void insertMessages(List<MessageEntity> messages);

    /**
     * SyncChannelsTask calls this before deleting the dialog itself.
     */
    void deleteByDialog(String dialogId);

    /**
     * Lowest stored idx of the dialog's messages, or null when it has none.
     */
    Long getFirstIndex(String dialogId);
}
