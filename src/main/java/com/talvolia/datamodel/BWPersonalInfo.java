/*
 * Holds a person's first name, last name, title, username and id copied from an IdentityPersonal.
 * Each text field has an accessor that returns "" for null or empty values and one that returns
 * the localized NA string instead. getNameString builds one display name from these fields.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.IdentityPersonal;

import gov.ca.dmv.testbuddy.R;

public class BWPersonalInfo {
    private String firstName;
    private int id;
    private String title;
    private String lastName;
    private String username;

    public BWPersonalInfo(IdentityPersonal personalInfo) {
        firstName = personalInfo.FirstName();
        id =  personalInfo.Id();
        title = personalInfo.Title();
        lastName = personalInfo.LastName();
        username = personalInfo.Username();
    }

    /**
     * Both null and "" become "", so the OrEmpty getters never return null.
     */
    private String sanitizeEmpty(Context context, String string) {
        return string == null || string.isEmpty() ? "" : string;
    }

    /**
     * A null or empty value is replaced by the R.string.NA text; context must not be null.
     */
    private String sanitizeNa(Context context, String string) {
        return string == null || string.isEmpty() ? context.getString(R.string.NA) : string;
    }

    public String getFirstNameOrEmpty(Context context) {
        return sanitizeEmpty(context, firstName);
    }

    public String getFirstNameOrNa(Context context) {
        return sanitizeNa(context, firstName);
    }

    public int getId() {
        return id;
    }

    public String getLastNameOrEmpty(Context context) {
        return sanitizeEmpty(context, lastName);
    }

    public String getLastNameOrNa(Context context) {
        return sanitizeNa(context, lastName);
    }

    /**
     * Falls back step by step: "Ann" and "Lee" give "Ann Lee", "" and "Lee" give "Lee", and an
     * empty last name gives the username whatever the first name is. Unlike the sanitizing getters
     * this calls isEmpty directly, so lastName must be non-null, and so must firstName whenever
     * lastName is non-empty.
     */
    public String getNameString(Context context) {
        if(!lastName.isEmpty()) {
            return firstName.isEmpty() ? lastName : firstName + " " + lastName;
        } else {
            return username;
        }
    }

    public String getTitleOrEmpty(Context context) {
        return sanitizeEmpty(context, title);
    }

    public String getTitleOrNa(Context context) {
        return sanitizeNa(context, title);
    }

    public String getUsernameOrEmpty(Context context) {
        return sanitizeEmpty(context, username);
    }

    public String getUsernameOrNa(Context context) {
        return sanitizeNa(context, username);
    }

    /**
     * Stores the value as given, null included, and getNameString reads it directly.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
