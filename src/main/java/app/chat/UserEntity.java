/*
 * Represents a chat participant. It derives up to two uppercase initials and a first-word short
 * name from the name, falling back to the id when the name is missing.
 */
package app.chat;

import java.util.Locale;

import com.stfalcon.chatkit.commons.models.IUser;
import util.StringUtils;

public class UserEntity implements IUser {

    public String id;

    public String name;

    public String avatarUrl;

    public String initials;

    public String shortName;

    public boolean isOnline;

    public boolean isMe;

    public boolean isBot;

    public UserEntity(String id, String name, boolean isOnline, boolean isMe, boolean isBot) {
        this.id = id;
        this.name = name;
        this.isOnline = isOnline;
        this.isMe = isMe;
        this.isBot = isBot;

        String init = StringUtils.isBlank(name) ? id : name;
        init = init.trim();

        // For example, "ada lovelace" gives "al", uppercased to "AL", and "Ada" gives "A"; the
        // space check requires a character after the space.
        String initials = init.isEmpty() ? "" : init.substring(0, 1);
        int posn = init.indexOf(' ');
        if (posn > 0 && posn < init.length() - 1) {
            initials += init.substring(posn + 1, posn + 2);
        }

        this.initials = initials.toUpperCase(Locale.getDefault());

        // "ada lovelace" becomes "ada", while a one-word name stays whole.
        String shortName = !StringUtils.isEmpty(name) ? name : id;
        shortName = shortName.trim();
        if (!StringUtils.isEmpty(shortName)) {
            posn = shortName.indexOf(' ');
            if (posn > 0 && posn < shortName.length()) {
                shortName = shortName.substring(0, posn);
            }
        }
        this.shortName = shortName;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        // Falls back to the id when the name is null or empty; the DAOs store this value in the
        // name column.
        return StringUtils.isEmpty(name) ? id : name;
    }
}
