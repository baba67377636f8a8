/*
 * Gson maps each JSON key to the field of the same name, and each getter returns that field
 * unchanged. No color, URL or address is parsed or checked here, so a malformed value reaches the
 * caller as it was sent, and any field may be null.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * A customer's branding: colors as "#RRGGBB" strings, image URLs and texts. Any value may be
 * missing, and the app then keeps its own.
 */
public class Theme
{
    @SerializedName("appName")
    private String appName;

    /**
     * The expected form is "#RRGGBB", for example "#1A2B3C". The caller must parse it and fall
     * back when it is null or malformed.
     */
    @SerializedName("primaryColor")
    private String primaryColor;

    @SerializedName("secondaryColor")
    private String secondaryColor;

    @SerializedName("accent1Color")
    private String accent1Color;

    @SerializedName("accent2Color")
    private String accent2Color;

    @SerializedName("accent3Color")
    private String accent3Color;

    /**
     * This is a color string like the ones above and follows the same rules: it may be null and is
     * not validated.
     */
    @SerializedName("landingColor")
    private String landingColor;

    /**
     * The image URLs are plain strings. Loading them, and falling back when they are null or fail
     * to load, is left to the caller.
     */
    @SerializedName("logoURL")
    private String logoURL;

    @SerializedName("landingLogoURL")
    private String landingLogoURL;

    /**
     * The link URLs are returned as sent, with no check that they are well formed.
     */
    @SerializedName("landingURL")
    private String landingURL;

    @SerializedName("privacyPolicyURL")
    private String privacyPolicyURL;

    @SerializedName("termsOfServiceURL")
    private String termsOfServiceURL;

    /**
     * This may be null like the rest, and its form is not checked.
     */
    @SerializedName("supportEmail")
    private String supportEmail;

    public String getAppName()
    {
        return this.appName;
    }

    public String getPrimaryColor()
    {
        return this.primaryColor;
    }

    public String getSecondaryColor()
    {
        return this.secondaryColor;
    }

    public String getAccent1Color()
    {
        return this.accent1Color;
    }

    public String getAccent2Color()
    {
        return this.accent2Color;
    }

    public String getAccent3Color()
    {
        return this.accent3Color;
    }

    public String getLandingColor()
    {
        return this.landingColor;
    }

    public String getLogoURL()
    {
        return this.logoURL;
    }

    public String getLandingLogoURL()
    {
        return this.landingLogoURL;
    }

    public String getLandingURL()
    {
        return this.landingURL;
    }

    public String getPrivacyPolicyURL()
    {
        return this.privacyPolicyURL;
    }

    public String getTermsOfServiceURL()
    {
        return this.termsOfServiceURL;
    }

    public String getSupportEmail()
    {
        return this.supportEmail;
    }
}
