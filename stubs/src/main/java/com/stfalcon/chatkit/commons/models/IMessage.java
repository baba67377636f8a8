// Stand-in for ChatKit's com.stfalcon.chatkit.commons.models.IMessage, written from the app's callers.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/** A message shown by MessagesListAdapter. */
public interface IMessage {
    /**
     * ChatKit's IMessage also declares getId, which this stub lacks.
     */
    String getText();

    IUser getUser();

    Date getCreatedAt();
}
