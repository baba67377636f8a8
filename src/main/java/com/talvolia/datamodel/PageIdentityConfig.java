package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer to GET v1/me/identity-field-config: the extra identity fields, in display order.
 */
public class PageIdentityConfig extends PageResult
{
    @SerializedName("results")
    private ArrayList<IdentityConfig> results = new ArrayList<>();

    public ArrayList<IdentityConfig> getResults()
    {
        return this.results;
    }
}
