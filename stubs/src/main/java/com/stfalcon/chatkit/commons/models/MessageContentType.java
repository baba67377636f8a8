// Stand-in for ChatKit's com.stfalcon.chatkit.commons.models.MessageContentType, written from the app's callers.
package com.stfalcon.chatkit.commons.models;

/** Marks a message with content other than text. */
public interface MessageContentType extends IMessage {

    /** A message showing an image. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
