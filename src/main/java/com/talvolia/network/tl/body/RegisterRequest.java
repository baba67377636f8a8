/*
 * Gson request body for registration that identifies the user by an external id or by a username,
 * and the factories never set both. The private constructor makes callers use withExternalId or
 * withUsername. Each of these sets one identity plus the password and language. First and last
 * names are added afterward through setters that ignore empty values, and getUser returns
 * whichever identity is present.
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

import util.StringUtils;

public class RegisterRequest
{
    @SerializedName("externalId")
    private String externalId;

    @SerializedName("username")
    private String username;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("password")
    private String password;

    @SerializedName("languageId")
    private String languageId;

    private RegisterRequest() {}

    public static RegisterRequest withExternalId(String id, String password, String languageId)
    {
        RegisterRequest request = new RegisterRequest();
        request.externalId = id;
        request.password = password;
        request.languageId = languageId;
        return request;
    }

    public static RegisterRequest withUsername(String username, String password, String languageId)
    {
        RegisterRequest request = new RegisterRequest();
        request.username = username;
        request.password = password;
        request.languageId = languageId;
        return request;
    }

    public String getExternalId()
    {
        return this.externalId;
    }

    public String getFirstName()
    {
        return this.firstName;
    }

    public String getLastName()
    {
        return this.lastName;
    }

    public String getPassword()
    {
        return this.password;
    }

    public String getLanguageId()
    {
        return this.languageId;
    }

    /**
     * The username wins. When it is empty, the external id is returned, which is the only identity
     * withExternalId sets.
     */
    public String getUser()
    {
        if (StringUtils.isEmpty(this.username))
            return this.externalId;
        return this.username;
    }

    public String getUsername()
    {
        return this.username;
    }

    /**
     * An empty name is skipped, so an earlier non-empty name is kept rather than cleared.
     */
    public void setFirstName(String firstName)
    {
        if (!StringUtils.isEmpty(firstName))
            this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        if (!StringUtils.isEmpty(lastName))
            this.lastName = lastName;
    }
}
