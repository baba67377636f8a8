/*
 * Gson target for the contacts response; each Contact is filled from its JSON keys, and the
 * getters return the values unchanged.
 */
package com.talvolia.messaging.twilio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer to GET v1/twilio/contacts/user: the people the signed-in account can chat with.
 */
public class TwilioUserBEO
{
    /**
     * Starts as an empty list, so a response without a "contacts" key gives no contacts rather
     * than null. Gson builds the object through the default constructor, so this initializer runs.
     */
    @SerializedName("contacts")
    private ArrayList<Contact> contacts = new ArrayList<>();

    public ArrayList<Contact> getContacts()
    {
        return this.contacts;
    }

    /**
     * One chat contact: its chat identity and names.
     */
    public static class Contact
    {
        /**
         * Each field is read from the key named in its annotation; a missing key leaves that field
         * null.
         */
        @SerializedName("identity")
        private String identity;

        @SerializedName("username")
        private String username;

        @SerializedName("firstName")
        private String firstName;

        @SerializedName("lastName")
        private String lastName;

        public String getIdentity()
        {
            return this.identity;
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
    }
}
