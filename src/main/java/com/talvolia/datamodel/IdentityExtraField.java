/*
 * Holds one value for an identity field config id. The long constructor sets only the timestamp
 * and the string constructor only the text, so the other value stays null; SerializedName pins
 * each JSON key.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The value of one extra identity field: a date as a timestamp in milliseconds, or a string.
 */
public class IdentityExtraField
{
    @SerializedName("identityFieldConfigId")
    private int identityFieldConfigId;

    /**
     * The timestamp is a boxed Long so that a string field can leave it null. Gson skips null
     * fields by default, so only the value that was set is written.
     */
    @SerializedName("timeStampValue")
    private Long timeStampValue;

    @SerializedName("stringValue")
    private String stringValue;

    public IdentityExtraField(int identityFieldConfigId, long timeStampValue)
    {
        this.identityFieldConfigId = identityFieldConfigId;
        this.timeStampValue = timeStampValue;
    }

    public IdentityExtraField(int identityFieldConfigId, String stringValue)
    {
        this.identityFieldConfigId = identityFieldConfigId;
        this.stringValue = stringValue;
    }

    public int getIdentityFieldConfigId()
    {
        return this.identityFieldConfigId;
    }

    /**
     * 0 when the field holds no date.
     */
    public long getTimeStampValue()
    {
        return this.timeStampValue == null ? 0L : this.timeStampValue;
    }

    public String getStringValue()
    {
        return this.stringValue;
    }
}
