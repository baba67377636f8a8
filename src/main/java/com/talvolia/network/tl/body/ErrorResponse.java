/*
 * Reads an error body with Gson into a code and a message, and falls back to a blank response so
 * callers never receive null.
 */
package com.talvolia.network.tl.body;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * The body the backend sends with an error status.
 */
public class ErrorResponse
{
    /**
     * Stays 0 when the body carries no "code" key.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public ErrorResponse(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    /**
     * A null, empty or unreadable body gives an ErrorResponse with no message.
     */
    public static ErrorResponse fromJson(String json)
    {
        ErrorResponse response = null;
        try
        {
            // Gson returns null for a null or empty string, which the return below replaces.
            // Malformed or non-object input throws a JsonSyntaxException, which is a
            // JsonParseException and is caught.
            response = new Gson().fromJson(json, ErrorResponse.class);
        }
        catch (JsonParseException e)
        {
            // Not JSON: no message.
        }
        // For example, a body of "" or of plain text both give code 0 and a null message.
        return response != null ? response : new ErrorResponse(0, null);
    }

    public int getCode()
    {
        return this.code;
    }

    public String getMessage()
    {
        return this.message;
    }
}
