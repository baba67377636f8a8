package app.chat;

import java.util.ArrayList;
import java.util.List;


import com.stfalcon.chatkit.commons.models.IDialog;

public class DialogEntity implements IDialog {

    // Dialog unique ID
    public String id;

    // Dialog title
    public String title;

    public boolean announcement;

    // Number of unread messages
    public int unreadCount;

    public boolean owner;

    /**
     * Not among the stored columns. DialogDaoImpl reads always leave it as the empty list the
     * constructor creates.
     */
    public List<UserEntity> users;

    // Date of the last message
    public long lastMessageDate;


    public DialogEntity(String id, String title, boolean announcement, int unreadCount, boolean owner) {
        this.id = id;
        this.title = title;
        this.announcement = announcement;
        this.unreadCount = unreadCount;
        this.owner = owner;

        users = new ArrayList<>();
        lastMessageDate = 0;
    }


    // DialogItem
    @Override
    public String getTitle() {
        return title;
    }

    // DialogItem
    @Override
    public String getSubtitle() {
        return null;
    }

    // DialogItem
    @Override
    public Object getAvatar() {
        return null;
    }

    @Override
    public List<UserEntity> getUsers() {
        return users;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }


    // Joins the names of the other users; short names are used when there are more than two users
    public static String formatUserNames(List<UserEntity> users) {
        if (users == null) return "";

        // The size includes the current user. Me plus two others (3 entries) already switches to
        // short names.
        boolean shortModel = users.size() > 2;
        String names = "";

        for (UserEntity user: users) {
            if (user.isMe) continue;

            String name = shortModel ? user.shortName : user.getDisplayName();
            // Empty names after the first are skipped. With shortName values a and b the result is
            // "a, b".
            if (!names.isEmpty()) {
                if (!name.isEmpty())
                    names += ", " + name;
            } else {
                names = name;
            }
        }

        return names;
    }
}
