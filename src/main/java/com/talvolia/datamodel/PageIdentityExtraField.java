/*
 * Wraps the "results" array in a list that starts empty, so an answer without that key gives no
 * values.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer to GET v1/me/identity-field: the values stored for the extra identity fields.
 */
public class PageIdentityExtraField
{
    @SerializedName("results")
    private ArrayList<IdentityExtraField> results = new ArrayList<>();

    /**
     * Returns the held list itself, so callers that change it change this object.
     */
    public ArrayList<IdentityExtraField> getResults()
    {
        return this.results;
    }
}
