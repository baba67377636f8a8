/*
 * Gson request body that carries only a username for a password reset.
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

import util.StringUtils;

public class PasswordResetRequest
{
    @SerializedName("username")
    private String username;

    public PasswordResetRequest(String username)
    {
        // An empty username leaves the field null instead of storing it.
        if (!StringUtils.isEmpty(username))
            this.username = username;
    }

    public String getUsername()
    {
        return this.username;
    }
}
