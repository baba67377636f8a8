/*
 * Gson fills the private field from the "sessionToken" key of the response; the getter is the only
 * way to read it.
 */
package com.talvolia.messaging.twilio;

import com.google.gson.annotations.SerializedName;

/**
 * The chat access token the backend issues for the signed-in account.
 */
public class TwilioToken
{
    @SerializedName("sessionToken")
    private String sessionToken;

    public String getSessionToken()
    {
        return this.sessionToken;
    }
}
