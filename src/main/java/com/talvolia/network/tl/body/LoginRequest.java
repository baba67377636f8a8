/*
 * Gson serializes the two fields under the keys "username" and "password" given to the
 * constructor; the getters only read them back.
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Login request body.
 */
public class LoginRequest
{
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public LoginRequest(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public String getUsername()
    {
        return this.username;
    }

    public String getPassword()
    {
        return this.password;
    }
}
