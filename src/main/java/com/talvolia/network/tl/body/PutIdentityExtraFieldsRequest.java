/*
 * Wraps the list of extra field values under the single JSON key "results". The constructor stores
 * the list reference as given, and the getter returns that same reference.
 */
package com.talvolia.network.tl.body;

import com.talvolia.datamodel.IdentityExtraField;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body that replaces the values of the extra identity fields.
 */
public class PutIdentityExtraFieldsRequest
{
    @SerializedName("results")
    private ArrayList<IdentityExtraField> results;

    public PutIdentityExtraFieldsRequest(ArrayList<IdentityExtraField> results)
    {
        this.results = results;
    }

    public ArrayList<IdentityExtraField> getResults()
    {
        return this.results;
    }
}
