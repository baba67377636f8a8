/*
 * Converts CacheType to and from the integer stored for it, keeping null as null.
 */
package cache;

import app.journeys.CacheType;

/**
 * Stores a CacheType as its ordinal; null stays null.
 */
public class CacheTypeConverter {
    public Integer toInt(CacheType type) {
        return type == null ? null : type.ordinal();
    }

    public CacheType fromInt(Integer value) {
        // The stored number is an index into values(), so reordering the enum changes what stored
        // numbers mean. A number out of range throws.
        return value == null ? null : CacheType.values()[value];
    }
}
