// Stand-in for ChatKit's com.stfalcon.chatkit.commons.models.IDialog, written from the app's callers
// (the app's dialog row: title, subtitle, avatar, users, unread count).
package com.stfalcon.chatkit.commons.models;

import java.util.List;

/** A conversation shown by DialogsListAdapter. */
public interface IDialog {
    /**
     * ChatKit's IDialog has no getTitle, getSubtitle or getAvatar; it declares getId,
     * getDialogName, getDialogPhoto and getLastMessage instead.
     */
    String getTitle();

    String getSubtitle();

    Object getAvatar();

    List<? extends IUser> getUsers();

    int getUnreadCount();
}
