/*
 * Classifies one schema held in private fields that have no setters. getDataType checks format
 * before type, so a date format wins over any type. The length getters return 0 for a bound that
 * was never set.
 */
package com.talvolia.datamodel;

/**
 * The JSON Schema of one extra identity field, as the backend sends it: a string, or a date when
 * its format is "date" or "date-time", with optional pattern and length bounds (0 = none).
 */
public class JsonSchema {
    public enum DataType {
        typeUnknown, typeString, typeDate
    }

    private String type;
    private String format;
    private String pattern;
    private int minLength;
    private int maxLength;

    /**
     * For example, format "date-time" with type "string" gives typeDate, type "string" with format
     * "email" gives typeString, and a null type with no date format gives typeUnknown.
     */
    public DataType getDataType() {
        if ("date".equals(format) || "date-time".equals(format)) {
            return DataType.typeDate;
        }
        return "string".equals(type) ? DataType.typeString : DataType.typeUnknown;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public String getPattern() {
        return pattern;
    }
}
