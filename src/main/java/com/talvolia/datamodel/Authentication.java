/*
 * Gson fills both fields from the JSON keys id and token, and the getters return them unchanged; a
 * missing key leaves 0 or null.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a register or login call: the account's id and its session token.
 */
public class Authentication
{
    @SerializedName("id")
    private int id;

    @SerializedName("token")
    private String token;

    public int getId()
    {
        return this.id;
    }

    public String getToken()
    {
        return this.token;
    }
}
