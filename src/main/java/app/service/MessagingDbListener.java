/*
 * Holds a chat service and its connection listener for a participants query; no methods are
 * overridden here.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;

public class MessagingDbListener implements MessagingDB.ParticipantsCallback
{
    public final ChatService owner;
    public final ChatService.ConnectionListener listener;

    public MessagingDbListener(ChatService chatService,
                               ChatService.ConnectionListener connectionListener)
    {
        owner = chatService;
        listener = connectionListener;
    }

}
