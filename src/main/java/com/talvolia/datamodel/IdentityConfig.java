/*
 * Gson fills the four fields by the keys named in the SerializedName annotations, so the JSON keys
 * stay fixed even if a Java field is renamed. The class has no constructor and only getters.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * One extra identity field that the fleet asks for: its id, name, whether it must be filled and
 * the schema its value must match.
 */
public class IdentityConfig
{
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("required")
    private boolean required;

    @SerializedName("schema")
    private JsonSchema schema;

    public int getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isRequired()
    {
        return this.required;
    }

    public JsonSchema getSchema()
    {
        return this.schema;
    }
}
