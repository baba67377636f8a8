/*
 * Holds one address in the app's own form, either copied from an engine Address or built field by
 * field through setters. Static helpers map each AddressType to a localized label and back, and
 * resolve country names through java.util.Locale. The formatting methods build one-line,
 * multi-line and title text from whichever fields are non-empty, and fall back to the NA string
 * when all of them are empty.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.mivaren.context.Address;

import util.StringUtils;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * An address object for use in this app.
 */
public class BWAddress {

    /**
     * String fields start empty and the type starts as work, so a default-constructed address
     * formats as NA.
     */
    private int id = 0;
    private String label = "";
    private Address.AddressType addressType = Address.AddressType._work_;
    private String countryId = "";
    private String state = "";
    private String city = "";
    private String line1 = "";
    private String line2 = "";
    private String postalCode = "";
    private double lat = 0.0;
    private double lng = 0.0;

    private int orgId = 0;
    private String orgName = "";

    /**
     * Entry i matches AddressType.values()[i], because the list is built in enum declaration
     * order.
     */
    public static ArrayList<String> getAllTypesDisplayable(final Context context) {
        final ArrayList<String> types = new ArrayList<>();
        final Address.AddressType[] atypes = Address.AddressType.values();
        for (final Address.AddressType atype : atypes) {
            types.add(getTypeDisplayable(context, atype));
        }
        return types;
    }

    /**
     * Home, work, delivery and pickup have their own labels, and _other_ together with any type
     * not listed here falls back to the "other" label.
     */
    public static String getTypeDisplayable(final Context context, final Address.AddressType type) {
        int stringId = R.string.AddressTypeOther;
        switch (type) {
            case _home_:
                stringId = R.string.AddressTypeHome;
                break;
            case _work_:
                stringId = R.string.AddressTypeWork;
                break;
            case _delivery_:
                stringId = R.string.AddressTypeDelivery;
                break;
            case _pickup_:
                stringId = R.string.AddressTypePickup;
                break;
            default:
                break;
        }
        return context.getResources().getString(stringId);
    }

    /**
     * Maps null to an empty string and returns any other value unchanged, which is what every
     * OrEmpty getter relies on.
     */
    public static String sanitizeEmpty(final String string) {
        return (string == null || string.isEmpty()) ? "" : string;
    }

    /**
     * Example: line1 "1 Main St", city "Springfield", postalCode "12345", state "IL", countryId
     * "US" gives "1 Main St\nSpringfield, 12345\nIL - US".
     */
    public CharSequence getAddressMultilineString(final Context context) {
        SpannableStringBuilder formattedAddress = new SpannableStringBuilder();

        // Begin with the street address
        if (!StringUtils.isNullOrEmpty(line1)) {
            formattedAddress.append(line1);
            formattedAddress.append("\n");
        }
        if (!StringUtils.isNullOrEmpty(line2)) {
            formattedAddress.append(line2);
            formattedAddress.append("\n");
        }

        // Get the city, state and zip
        final int preCityZipStatePos = formattedAddress.length();
        if (!StringUtils.isNullOrEmpty(city)) {
            // The comma goes in only when a postal code follows, so a city alone is not left with
            // a trailing separator.
            formattedAddress.append(city).append(StringUtils.isNullOrEmpty(postalCode) ? "" : ", ");
        }
        if (!StringUtils.isNullOrEmpty(postalCode)) {
            formattedAddress.append(postalCode);
        }
        // The newline is added only if the city or postal code wrote something; the state and
        // country line gets no trailing newline.
        if (formattedAddress.length() > preCityZipStatePos) formattedAddress.append("\n");

        // The " - " separator goes in only when a country follows the state.
        if (!StringUtils.isNullOrEmpty(state)) formattedAddress.append(state).append(StringUtils.isNullOrEmpty(countryId) ? "" : " - ");

        if (!StringUtils.isNullOrEmpty(countryId)) formattedAddress.append(countryId);

        // Returns the builder itself, a CharSequence, unless nothing was appended.
        return formattedAddress.length() == 0 ? context.getString(R.string.NA) : formattedAddress;
    }

    /**
     * Joins the non-empty parts with single spaces, and leaves a trailing space whenever the
     * country is empty but an earlier part was written.
     */
    public String getAddressString(final Context context) {
        final StringBuilder formattedAddress = new StringBuilder();

        if (!StringUtils.isNullOrEmpty(line1)) {
            formattedAddress.append(line1);
            formattedAddress.append(" ");
        }
        if (!StringUtils.isNullOrEmpty(line2)) {
            formattedAddress.append(line2);
            formattedAddress.append(" ");
        }
        if (!StringUtils.isNullOrEmpty(city)) {
            formattedAddress.append(city);
            formattedAddress.append(" ");
        }
        if (!StringUtils.isNullOrEmpty(postalCode)) {
            formattedAddress.append(postalCode);
            formattedAddress.append(" ");
        }
        if (!StringUtils.isNullOrEmpty(state)) {
            formattedAddress.append(state);
            formattedAddress.append(" ");
        }
        if (!StringUtils.isNullOrEmpty(countryId)) {
            formattedAddress.append(countryId);
        }
        final String ret = formattedAddress.toString();
        return (ret.isEmpty()) ? context.getString(R.string.NA) : ret;
    }

    /**
     * The index is zero-based and shown plus one, so index 0 gives the first numbered title; with
     * exactly one address the plain "Address" title is used.
     */
    public CharSequence getAddressTitleMultilineString(final int index, final int totalAddressesForOrg, final Context context) {
        final SpannableStringBuilder formattedAddressTitle = new SpannableStringBuilder();

        if (totalAddressesForOrg == 1) {
            formattedAddressTitle.append(context.getString(R.string.Address));
        } else {
            formattedAddressTitle.append(context.getString(R.string.AddressIndex, index + 1));
        }

        formattedAddressTitle.append("\n");
        // Marks where the second line starts so that only the label and type are shrunk.
        final int secondLineStart = formattedAddressTitle.length();
        if (!StringUtils.isNullOrEmpty(label)) formattedAddressTitle.append(label);

        final String type = getTypeDisplayable(context);
        // The parenthesis has a leading space only when a label precedes it, so "HQ (Work)" is
        // produced with a label and "(Work)" without one.
        if (!StringUtils.isNullOrEmpty(type)) formattedAddressTitle.append(StringUtils.isNullOrEmpty(label) ? "(" : " (").append(type).append(")");

        // Shrinks the whole second line to three quarters of the normal size.
        formattedAddressTitle.setSpan(new RelativeSizeSpan(0.75f), secondLineStart, formattedAddressTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return formattedAddressTitle;
    }

    public Address.AddressType getAddressType() {
        return addressType;
    }

    public String getCity() {
        return city;
    }

    public String getCityOrEmpty() {
        return sanitizeEmpty(city);
    }

    public String getCountryId() {
        return countryId;
    }

    /**
     * Uses the ISO code as a region-only Locale, so "FR" yields the country's name in the default
     * locale's language; an unknown or empty code falls back to the default locale's own country
     * name.
     */
    public String getCountryName() {
        final Locale l = new Locale("", countryId);
        final String name = l.getDisplayCountry();
        return (name == null || name.isEmpty()) ? Locale.getDefault().getDisplayCountry() : name;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelOrEmpty() {
        return sanitizeEmpty(label);
    }

    public double getLat() {
        return lat;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine1OrEmpty() {
        return sanitizeEmpty(line1);
    }

    public String getLine2() {
        return line2;
    }

    public String getLine2OrEmpty() {
        return sanitizeEmpty(line2);
    }

    public double getLng() {
        return lng;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgNameOrEmpty() {
        return sanitizeEmpty(orgName);
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPostalCodeOrEmpty() {
        return sanitizeEmpty(postalCode);
    }

    public String getState() {
        return state;
    }

    public String getStateOrEmpty() {
        return sanitizeEmpty(state);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     * Scans every ISO country for an exact match on the localized display name. The match depends
     * on the default locale's language, and when nothing matches the stored country id is cleared.
     */
    public void setCountryName(String name) {
        String countryId = "";
        final String[] isoCountryList = Locale.getISOCountries();
        for (String isoCountryCode : isoCountryList) {
            final Locale l = new Locale("", isoCountryCode);
            if (l.getDisplayCountry().equals(name)) {
                countryId = isoCountryCode;
                break;
            }
        }
        this.countryId = countryId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Reverse of getTypeDisplayable: the string must equal a localized label exactly. Unmatched
     * text leaves the current type unchanged, and a null type throws.
     */
    public void setTypeDisplayable(final Context context, final String type) {
        final Resources resources = context.getResources();
        if (type.equals(resources.getString(R.string.AddressTypeHome))) {
            addressType = Address.AddressType._home_;
        } else if (type.equals(resources.getString(R.string.AddressTypeWork))) {
            addressType = Address.AddressType._work_;
        } else if (type.equals(resources.getString(R.string.AddressTypeDelivery))) {
            addressType = Address.AddressType._delivery_;
        } else if (type.equals(resources.getString(R.string.AddressTypePickup))) {
            addressType = Address.AddressType._pickup_;
        } else if (type.equals(resources.getString(R.string.AddressTypeOther))) {
            addressType = Address.AddressType._other_;
        }
    }

    public String getTypeDisplayable(Context context) {
        return getTypeDisplayable(context, addressType);
    }

    public BWAddress() {
    }

    /**
     * Copies every field as the Address returns it, so null strings can reach the plain getters,
     * while the OrEmpty getters convert them to empty strings.
     */
    public BWAddress(Address address) {
        this.id = address.Id();
        this.label = address.Label();
        this.addressType = address.AddressType();
        this.countryId = address.CountryId();
        this.state = address.State();
        this.city = address.City();
        this.line1 = address.Line1();
        this.line2 = address.Line2();
        this.postalCode = address.PostalCode();
        this.lat = address.Lat();
        this.lng = address.Lng();
        this.orgId = address.OrgId();
        this.orgName = address.OrgName();
    }

}
