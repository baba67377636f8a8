// Stand-in for Twilio Programmable Chat's com.twilio.chat.UserDescriptor.
package com.twilio.chat;

/** A snapshot of a user's public details, without a subscription. */
public class UserDescriptor {
    private final String identity;
    private final String friendlyName;
    private final String attributes;

    UserDescriptor(String identity, String friendlyName, String attributes) {
        this.identity = identity;
        this.friendlyName = friendlyName;
        this.attributes = attributes;
    }

    public String getIdentity() {
        return identity;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Attributes getAttributes() {
        return Attributes.of(attributes);
    }
}
