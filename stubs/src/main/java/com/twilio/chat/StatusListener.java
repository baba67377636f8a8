// Stand-in for Twilio Programmable Chat's com.twilio.chat.StatusListener.
package com.twilio.chat;

/** Outcome of an asynchronous chat call that returns no value, delivered on the main thread. */
public abstract class StatusListener {
    public abstract void onSuccess();

    public void onError(ErrorInfo errorInfo) {
    }
}
