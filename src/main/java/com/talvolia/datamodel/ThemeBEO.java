/*
 * Wraps the object under the JSON key "theme". getTheme returns null when that key is absent, so
 * callers must check before use.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to GET v1/me/theme. The theme is null when the account's fleet has none.
 */
public class ThemeBEO
{
    @SerializedName("theme")
    private Theme theme;

    public Theme getTheme()
    {
        return this.theme;
    }
}
