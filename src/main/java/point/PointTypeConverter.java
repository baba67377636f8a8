/*
 * Maps PointType to its ordinal and back, so reordering the enum constants changes what stored
 * numbers mean.
 */
package point;

import app.journeys.PointType;

/**
 * Stores a PointType as its ordinal (the fixed points are 3); null stays null.
 */
public class PointTypeConverter {
    public Integer toInt(PointType type) {
        return type == null ? null : type.ordinal();
    }

    public PointType fromInt(Integer value) {
        return value == null ? null : PointType.values()[value];
    }
}
