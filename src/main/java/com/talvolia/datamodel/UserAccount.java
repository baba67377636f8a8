/*
 * Gson fills the fields from the keys of the same names, and the getters return them as held. A
 * missing id reads 0, missing names read null, and missing flags read false.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the backend holds it (GET v1/u).
 */
public class UserAccount
{
    @SerializedName("id")
    private int id;

    @SerializedName("username")
    private String username;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    /**
     * The getter is isCustomer(), and the field keeps the JSON key's name.
     */
    @SerializedName("isCustomer")
    private boolean isCustomer;

    /**
     * This is read through isSdkMonitoring() and is false when the key is absent.
     */
    @SerializedName("sdkMonitoring")
    private boolean sdkMonitoring;

    public int getId()
    {
        return this.id;
    }

    public String getUsername()
    {
        return this.username;
    }

    public String getFirstName()
    {
        return this.firstName;
    }

    public String getLastName()
    {
        return this.lastName;
    }

    public boolean isCustomer()
    {
        return this.isCustomer;
    }

    public boolean isSdkMonitoring()
    {
        return this.sdkMonitoring;
    }
}
