/*
 * Carries the account fields to change; Gson writes each field under its annotated key, and the
 * getters read back what the constructor stored.
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that edits the signed-in account. A null value leaves that part as it is.
 */
public class PutMyIdentityRequest
{
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("languageId")
    private String languageId;

    /**
     * Pass null for each part to keep. Gson leaves null fields out of the JSON unless
     * serializeNulls is enabled, so a null argument produces no key. For example, (null, null,
     * "A", null, null) sends only firstName.
     */
    public PutMyIdentityRequest(String username, String password, String firstName, String lastName, String languageId)
    {
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.languageId = languageId;
    }

    public String getUsername()
    {
        return this.username;
    }

    public String getPassword()
    {
        return this.password;
    }

    public String getFirstName()
    {
        return this.firstName;
    }

    public String getLastName()
    {
        return this.lastName;
    }

    public String getLanguageId()
    {
        return this.languageId;
    }
}
