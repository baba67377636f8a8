/*
 * Wraps a field that an organization defines for user profiles, together with the user's value for
 * it. newInstance reads the field's type and picks the subclass that holds a value of that kind.
 * It converts the SDK's raw value and supplies a default when the value is missing or of another
 * kind. This base class keeps only the id, title and type copied at construction, and it serves
 * types that have no value class.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgField;

/**
 * A profile field an organization defines, with the user's value. Use newInstance so that the
 * object's class matches its type.
 */
public class BWOrgField {
    private int id;
    private String title;
    private OrgField.FieldType type;

    public BWOrgField(OrgField field) {
        id = field.Id();
        title = field.Title();
        type = field.Type();
    }

    /**
     * value is the user's value as the SDK stores it (Boolean, Number of ms, Number, String), or
     * null when unset. Unlisted types get a plain BWOrgField.
     */
    public static BWOrgField newInstance(OrgField field, Object value) {
        switch (field.Type()) {
            case _boolean_:
                // Only a Boolean true counts as set; null or any other object gives false.
                return new BWOrgFieldBoolean(field, Boolean.TRUE.equals(value));
            case _date_:
                // A Number is taken as milliseconds; anything else gives 0, the unset date.
                return new BWOrgFieldDate(field, value instanceof Number ? ((Number) value).longValue() : 0L);
            case _number_:
                return new BWOrgFieldNumber(field, value instanceof Number ? ((Number) value).doubleValue() : 0.0);
            case _text_:
                return new BWOrgFieldText(field, value == null ? "" : value.toString());
            case _text_enum_:
                return new BWOrgFieldTextEnum(field, value == null ? "" : value.toString());
            default:
                return new BWOrgField(field);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public OrgField.FieldType getType() {
        return type;
    }
}
