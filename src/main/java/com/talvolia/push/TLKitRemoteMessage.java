/*
 * Turns a push message into an engine event by matching its data "type" against the enum names;
 * anything without a match yields null.
 */
package com.talvolia.push;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * A push message meant for the telematics engine rather than for chat: its data carries a "type"
 * naming the engine event. newInstance gives null for any other message.
 */
public class TLKitRemoteMessage {
    public enum MessageType {
        ONDUTY_EVENT
    }

    public final MessageType type;

    public TLKitRemoteMessage(MessageType type) {
        this.type = type;
    }

    public static TLKitRemoteMessage newInstance(RemoteMessage remoteMessage) {
        // A null message or a null data map is treated like a push without a type and yields null.
        Map<String, String> data = remoteMessage == null ? null : remoteMessage.getData();
        String type = data == null ? null : data.get("type");
        if (type == null) {
            return null;
        }
        // The comparison is exact and case-sensitive: "ONDUTY_EVENT" matches and "onduty_event"
        // does not. Looping instead of calling valueOf avoids an exception for unknown types.
        for (MessageType messageType : MessageType.values()) {
            if (messageType.name().equals(type)) {
                return new TLKitRemoteMessage(messageType);
            }
        }
        return null;
    }

    public MessageType getType() {
        return type;
    }
}
