// Stand-in for ChatKit's com.stfalcon.chatkit.commons.models.IUser, written from the app's callers.
package com.stfalcon.chatkit.commons.models;

/** The author of a message; its id tells the sender's own messages apart from incoming ones. */
public interface IUser {
    /**
     * Only getId here; ChatKit's IUser also declares getName and getAvatar.
     */
    String getId();
}
