/*
 * Models one phone number of an identity for editing: the number, label, type and primary flag,
 * with an empty number and label and the mobile type for a new entry. The static helpers turn a
 * PhoneType into display text from string resources and list the choices. setTypeDisplayable maps
 * such text back to a type, so a picker can show and return the same strings.
 * getPhoneTitleMultilineString builds the two-line title whose second line is smaller.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.mivaren.context.IdentityHuman;
import com.mivaren.context.PhoneType;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

/**
 * A phone number of an identity, in the style of BWAddress.
 */
public class BWPhone {
    private String phone = "";
    private String label = "";
    private PhoneType type = PhoneType._mobile_;
    private boolean primary = false;

    public static ArrayList<String> getAllTypesDisplayable(final Context context) {
        final ArrayList<String> types = new ArrayList<>();
        for (final PhoneType type : PhoneType.values()) {
            // _unknown_ is left out of the choices; a type without its own string still appears,
            // as Other.
            if (type != PhoneType._unknown_) types.add(getTypeDisplayable(context, type));
        }
        return types;
    }

    public static String getTypeDisplayable(final Context context, final PhoneType type) {
        // Every type except mobile, home and work, _unknown_ included, shows as Other.
        int stringId = R.string.PhoneTypeOther;
        switch (type) {
            case _mobile_:
                stringId = R.string.PhoneTypeMobile;
                break;
            case _home_:
                stringId = R.string.PhoneTypeHome;
                break;
            case _work_:
                stringId = R.string.PhoneTypeWork;
                break;
            default:
                break;
        }
        return context.getResources().getString(stringId);
    }

    public BWPhone() {
    }

    /**
     * Copies every field, so edits to the copy leave the original unchanged.
     */
    public BWPhone(BWPhone other) {
        phone = other.phone;
        label = other.label;
        type = other.type;
        primary = other.primary;
    }

    /**
     * Values are taken as the SDK gives them, so the label and number may be null; the OrEmpty
     * getters turn null into an empty string.
     */
    public BWPhone(IdentityHuman.Phone phone) {
        this.phone = phone.Number();
        label = phone.Label();
        type = phone.Type();
        primary = phone.IsPrimary();
    }

    public String getLabel() {
        return label;
    }

    public String getLabelOrEmpty(Context context) {
        return label == null ? "" : label;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneOrEmpty(Context context) {
        return phone == null ? "" : phone;
    }

    /**
     * "Phone" (or "Phone 2" among several), then a smaller second line with the label and type:
     * "Office (Work)".
     */
    public CharSequence getPhoneTitleMultilineString(final int index, final int totalPhones, final Context context) {
        final SpannableStringBuilder title = new SpannableStringBuilder();
        // A single phone gets the plain title; otherwise the zero-based index is shown one-based,
        // so index 1 of 3 gives the second title.
        if (totalPhones == 1) {
            title.append(context.getString(R.string.Phone));
        } else {
            title.append(context.getString(R.string.PhoneIndex, index + 1));
        }
        title.append("\n");
        // Remembered so that the smaller size covers only the label and type line, not the first
        // line.
        final int secondLineStart = title.length();
        if (!TextUtils.isEmpty(label)) title.append(label);
        final String typeString = getTypeDisplayable(context);
        // The parenthesis gets a leading space only after a label: label "Office" with type Work
        // gives "Office (Work)", and no label gives "(Work)".
        if (!TextUtils.isEmpty(typeString)) title.append(TextUtils.isEmpty(label) ? "(" : " (").append(typeString).append(")");
        // Scales the second line to three quarters of the text size; if nothing was appended after
        // the line break, the span is empty.
        title.setSpan(new RelativeSizeSpan(0.75f), secondLineStart, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return title;
    }

    public PhoneType getType() {
        return type;
    }

    public String getTypeDisplayable(Context context) {
        return getTypeDisplayable(context, type);
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * A text that matches no type leaves the type unchanged. _unknown_ shows as Other and is never
     * chosen here.
     */
    public void setTypeDisplayable(final Context context, final String typeString) {
        // Compares with the same resource texts that getTypeDisplayable returns, so the text must
        // come from a Context in the same language. When several types show the same text, the
        // first in enum order wins. typeString must not be null, since equals is called on it.
        for (final PhoneType phoneType : PhoneType.values()) {
            if (phoneType != PhoneType._unknown_ && typeString.equals(getTypeDisplayable(context, phoneType))) {
                type = phoneType;
                return;
            }
        }
    }
}
