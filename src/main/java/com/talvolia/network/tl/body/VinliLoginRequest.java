/*
 * Gson serializes the email and password given to the constructor under the keys "email" and
 * "password"; the getters read them back.
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that connects the account to Vinli with the user's Vinli login.
 */
public class VinliLoginRequest
{
    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public VinliLoginRequest(String email, String password)
    {
        this.email = email;
        this.password = password;
    }

    public String getEmail()
    {
        return this.email;
    }

    public String getPassword()
    {
        return this.password;
    }
}
