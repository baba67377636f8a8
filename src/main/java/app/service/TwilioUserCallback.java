/*
 * Turns the backend contact list into stored chat users. Contacts with an empty identity are
 * skipped. For each of the others, a display name is built on the calling thread, and the row is
 * written on the messaging database executor. That write reads the stored user first and keeps its
 * online and bot flags.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioUserBEO;

import app.api.ApiCallback;
import app.api.ApiError;
import app.chat.UserEntity;
import util.StringUtils;

/**
 * Loads the account's chat contacts from the backend into user rows, so they can be picked for a
 * new conversation. A stored user keeps its online flag; a stored name is replaced by the
 * contact's name.
 */
public class TwilioUserCallback implements ApiCallback<TwilioUserBEO> {
    public final ChatService chatService;

    public TwilioUserCallback(ChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public void onSuccess(TwilioUserBEO result) {
        if (result == null) {
            return;
        }
        final MessagingDB database = chatService.database;
        final String me = chatService.currentIdentity;
        for (final TwilioUserBEO.Contact contact : result.getContacts()) {
            final String identity = contact.getIdentity();
            if (StringUtils.isEmpty(identity)) {
                continue;
            }
            // Names are trimmed and joined with a space: a first name " Ann " and a null last name
            // give "Ann", and when both are empty the username is used.
            String first = StringUtils.orDefault(contact.getFirstName(), "").trim();
            String last = StringUtils.orDefault(contact.getLastName(), "").trim();
            String joined = (first + " " + last).trim();
            final String name = joined.isEmpty() ? contact.getUsername() : joined;
            database.executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserEntity stored = database.metaDao().getUserById(identity);
                    boolean online = stored != null && stored.isOnline;
                    boolean bot = stored != null && stored.isBot;
                    // The user is marked as the current one when its identity equals
                    // currentIdentity; a null currentIdentity marks no one.
                    UserEntity user = new UserEntity(identity, name, online, identity.equals(me), bot);
                    database.metaDao().insertUser(user);
                }
            });
        }
    }

    @Override
    public void onFailure(ApiError error) {
    }
}
