/*
 * Immutable value for one stored point of a journey: the journey id, its PointType, its index, its
 * latitude and longitude, and an address text, all set once in the constructor.
 */
package app.journeys;

/**
 * One row of JourneyPointEntity: a stop or a line point of a journey.
 */
public class JourneyPoint {
    public final String journeyId;
    public final PointType type;
    public final long index;
    public final double latitude;
    public final double longitude;
    public final String address;

    public JourneyPoint(String journeyId, PointType type, long index, double latitude, double longitude, String address) {
        this.journeyId = journeyId;
        this.type = type;
        this.index = index;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
}
