/*
 * Holds the single "accessToken" string of the answer. getAccessToken returns null when the key is
 * missing.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The Vinli access token the backend holds for the account.
 */
public class VinliToken
{
    @SerializedName("accessToken")
    private String accessToken;

    public String getAccessToken()
    {
        return this.accessToken;
    }
}
