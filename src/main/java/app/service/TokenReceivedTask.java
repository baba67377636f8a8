/*
 * Delivers a fetched chat token to the fetch's listener, if there is one. A non-empty session
 * token is stored on the ChatService and reported as success. A null or empty token reports false
 * and keeps the previous token, and with no listener even a valid token is not stored.
 */
package app.service;

import com.talvolia.messaging.twilio.TwilioToken;

/** Runnable that delivers a fetched token to its listener. */
public class TokenReceivedTask implements Runnable {
    public final TokenFetchCallback fetch;
    public final TwilioToken token;

    public TokenReceivedTask(TokenFetchCallback fetch, TwilioToken token) {
        this.fetch = fetch;
        this.token = token;
    }

    @Override
    public void run() {
        ChatService.TokenCallback tokenFetchListener = this.fetch.callback;
        if (tokenFetchListener != null) {
            String sessionToken = this.token.getSessionToken();
            boolean success = (sessionToken != null && !sessionToken.isEmpty());
            if (success) {
                fetch.chatService.token = sessionToken;
            }
            tokenFetchListener.onResult(success, sessionToken);
        }
    }
}
