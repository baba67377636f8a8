/*
 * Status listener that ignores success and keeps no reference to the ChatService it is given.
 */
package app.service;

import com.twilio.chat.StatusListener;

public class NoOpStatusListener extends StatusListener {
    public NoOpStatusListener(ChatService manager) {
    }

    @Override
    public void onSuccess() {
    }
}
