/*
 * Holds one recorded drive for the trip list. The Drive constructor copies ids, times, time zones,
 * addresses, tag, organization ids and the route, and createDummyTripSF builds a fixed sample trip
 * in the same shape. setRoute is the one place that derives the four bounding-box values from the
 * points; setMapPoints and the corner setters change them separately. Scores come later through
 * setScore, and organizations through addOrganization, which skips repeated ids. Lists are stored
 * and returned by reference, so callers share them with the trip.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.location.Location;

import com.mivaren.context.Drive;
import com.mivaren.context.DriveScore;
import com.mivaren.context.Point;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A recorded drive as the trip list keeps it (table ttTrip). tripCategoryId is "ONDUTY" or
 * "OFFDUTY"; tag is DRIVER, PASSENGER, PUBLIC_TRANSPORT, WATER or OTHER.
 */
public class BWTrip {
    /**
     * Newest first, by start time.
     */
    public static final Comparator<BWTrip> COMPARATOR_REVERSED = new Comparator<BWTrip>() {
        @Override
        public int compare(BWTrip a, BWTrip b) {
            // Comparing b with a puts the later start first, and equal starts give 0; Long.compare
            // avoids the overflow that subtracting two longs could cause.
            return Long.compare(b.startTime, a.startTime);
        }
    };

    private UUID id;
    private String driveId;
    /**
     * The Drive constructor never sets the category, so a copied drive keeps "OFFDUTY".
     */
    private String tripCategoryId = "OFFDUTY";
    private double distanceMeters;
    private String startAddress;
    private String endAddress;
    private long startTime;
    private long endTime;
    /**
     * This stays the device zone unless the drive names one; TimeZone.getTimeZone turns an unknown
     * zone id into GMT rather than failing.
     */
    private TimeZone startTimeZone = TimeZone.getDefault();
    private TimeZone endTimeZone = TimeZone.getDefault();
    /**
     * These are the bounding box of mapPoints, written only by setRoute or the setters; they stay
     * 0 for a new trip with no points.
     */
    private double northEastLat;
    private double northEastLng;
    private double southWestLat;
    private double southWestLng;
    private ArrayList<Point> mapPoints = new ArrayList<>();
    private boolean isDummy;
    private ArrayList<Integer> organizationIds = new ArrayList<>();
    private ArrayList<BWOrganization> organizations = new ArrayList<>();
    /**
     * A drive whose tag is null or empty keeps this default.
     */
    private String tag = "DRIVER";
    /**
     * The scores stay 0 until setScore or the setters fill them.
     */
    private int scoreMain;
    private int scoreSub1;
    private int scoreSub2;
    private boolean manualMonitoring;

    public BWTrip() {
    }

    /**
     * drive must be non-null, and so must its OrgIds list, since addAll throws on null.
     */
    public BWTrip(Drive drive) {
        id = drive.Id();
        // driveId is the text form of the same UUID, so the two ids agree after this constructor.
        driveId = id.toString();
        startTime = drive.StartTime();
        endTime = drive.EndTime();
        if (drive.StartTz() != null) startTimeZone = TimeZone.getTimeZone(drive.StartTz());
        if (drive.EndTz() != null) endTimeZone = TimeZone.getTimeZone(drive.EndTz());
        distanceMeters = drive.DistanceMeters();
        startAddress = drive.StartAddress();
        endAddress = drive.EndAddress();
        if (drive.Tag() != null && !drive.Tag().isEmpty()) tag = drive.Tag();
        organizationIds.addAll(drive.OrgIds());
        // setRoute keeps the drive's own list rather than a copy and derives the bounding box from
        // it.
        setRoute(drive.MapPoints());
    }

    /**
     * A sample trip of a few minutes through San Francisco, ended ten minutes ago, shown while no
     * drive has been recorded.
     */
    public static BWTrip createDummyTripSF() {
        BWTrip trip = new BWTrip();
        trip.id = UUID.randomUUID();
        trip.driveId = trip.id.toString();
        trip.isDummy = true;
        // 10 * 60 * 1000L is 600,000 ms, and the L keeps the product a long; the start lies
        // 720,000 ms before the end.
        trip.endTime = System.currentTimeMillis() - 10 * 60 * 1000L;
        trip.startTime = trip.endTime - 12 * 60 * 1000L;
        ArrayList<Point> points = new ArrayList<>();
        double[][] route = {{37.7936, -122.3958}, {37.7897, -122.4011}, {37.7856, -122.4063},
                {37.7817, -122.4114}, {37.7786, -122.4155}, {37.7749, -122.4194}};
        for (double[] p : route) {
            points.add(new Point(p[0], p[1]));
        }
        trip.setRoute(points);
        // distanceBetween writes each leg's length in metres into leg[0], and one array is reused
        // for every pair of neighbours. Six points give five straight legs summed into
        // distanceMeters.
        float[] leg = new float[1];
        for (int i = 1; i < points.size(); i++) {
            Location.distanceBetween(points.get(i - 1).Latitude(), points.get(i - 1).Longitude(),
                    points.get(i).Latitude(), points.get(i).Longitude(), leg);
            trip.distanceMeters += leg[0];
        }
        return trip;
    }

    /**
     * Takes the points and their bounding box.
     */
    private void setRoute(ArrayList<Point> points) {
        // A null list becomes a new empty one, so the trip never holds null through this path.
        mapPoints = points == null ? new ArrayList<Point>() : points;
        // An empty route leaves the corners at their previous values.
        if (mapPoints.isEmpty()) {
            return;
        }
        // Seeding from the first point instead of 0 keeps the box right when all values share a
        // sign. For the sample route, the longitudes -122.3958 to -122.4194 give north-east
        // -122.3958 and south-west -122.4194.
        northEastLat = southWestLat = mapPoints.get(0).Latitude();
        northEastLng = southWestLng = mapPoints.get(0).Longitude();
        for (Point point : mapPoints) {
            northEastLat = Math.max(northEastLat, point.Latitude());
            northEastLng = Math.max(northEastLng, point.Longitude());
            southWestLat = Math.min(southWestLat, point.Latitude());
            southWestLng = Math.min(southWestLng, point.Longitude());
        }
    }

    /**
     * Adds an organization that may see the trip, once per organization id.
     */
    public void addOrganization(BWOrganization organization) {
        // organization must be non-null. The first organization added with an id wins, a later one
        // with that id is dropped rather than merged, and organizationIds is not updated here.
        for (BWOrganization known : organizations) {
            if (known.getId() == organization.getId()) {
                return;
            }
        }
        organizations.add(organization);
    }

    /**
     * The trip's total score and its handling and focus scores; none (null) keeps the scores it has.
     */
    public void setScore(DriveScore score) {
        if (score == null) {
            return;
        }
        // Every score is read for the COMMON scope and cast to int, which drops any fraction, so
        // 87.9 becomes 87.
        scoreMain = (int) score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.TOTAL, false);
        scoreSub1 = (int) score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.COOL, false);
        scoreSub2 = (int) score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.ALERT, false);
    }

    /**
     * The cache key of the trip's small map image.
     */
    public String smallMapImageCacheKey() {
        // A trip whose id was never set has no key; otherwise the key is "smallMap_" followed by
        // the UUID text.
        return id == null ? null : "smallMap_" + id;
    }

    public String getTagDisplayable(Context context) {
        int stringId;
        // A null tag is switched as "" because switching on a null String throws
        // NullPointerException. The empty tag, "DRIVER" and any unknown tag all get the driver
        // label.
        switch (tag == null ? "" : tag) {
            case "PASSENGER":
                stringId = R.string.tagPassenger;
                break;
            case "PUBLIC_TRANSPORT":
                stringId = R.string.tagPublicTransportation;
                break;
            case "WATER":
                stringId = R.string.tagWater;
                break;
            case "OTHER":
                stringId = R.string.tagOther;
                break;
            default:
                stringId = R.string.tagDriver;
                break;
        }
        return context.getString(stringId);
    }

    public boolean hasEndAdd() {
        return endAddress != null && !endAddress.isEmpty();
    }

    public boolean hasStartAdd() {
        return startAddress != null && !startAddress.isEmpty();
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }

    public String getDriveId() {
        return driveId;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public long getEndTime() {
        return endTime;
    }

    public TimeZone getEndTimeZone() {
        return endTimeZone;
    }

    public UUID getId() {
        return id;
    }

    public boolean getIsDummy() {
        return isDummy;
    }

    public boolean getManualMonitoring() {
        return manualMonitoring;
    }

    /**
     * This is the live list, and changing it does not update the bounding box.
     */
    public ArrayList<Point> getMapPoints() {
        return mapPoints;
    }

    public double getNorthEastLat() {
        return northEastLat;
    }

    public double getNorthEastLng() {
        return northEastLng;
    }

    /**
     * These are the raw ids from the drive, which are not kept in step with the organizations
     * list.
     */
    public ArrayList<Integer> getOrganizationIds() {
        return organizationIds;
    }

    public ArrayList<BWOrganization> getOrganizations() {
        return organizations;
    }

    public int getScoreMain() {
        return scoreMain;
    }

    public int getScoreSub1() {
        return scoreSub1;
    }

    public int getScoreSub2() {
        return scoreSub2;
    }

    public double getSouthWestLat() {
        return southWestLat;
    }

    public double getSouthWestLng() {
        return southWestLng;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public long getStartTime() {
        return startTime;
    }

    public TimeZone getStartTimeZone() {
        return startTimeZone;
    }

    public String getTag() {
        return tag;
    }

    public String getTripCategoryId() {
        return tripCategoryId;
    }

    public void setDistanceMeters(double distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeZone(TimeZone endTimeZone) {
        this.endTimeZone = endTimeZone;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setIsDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    public void setManualMonitoring(boolean manualMonitoring) {
        this.manualMonitoring = manualMonitoring;
    }

    /**
     * The list is stored as given, null included, and the corners are left unchanged; only
     * setRoute recomputes them.
     */
    public void setMapPoints(ArrayList<Point> mapPoints) {
        this.mapPoints = mapPoints;
    }

    public void setNorthEastLat(double northEastLat) {
        this.northEastLat = northEastLat;
    }

    public void setNorthEastLng(double northEastLng) {
        this.northEastLng = northEastLng;
    }

    public void setOrganizationIds(ArrayList<Integer> organizationIds) {
        this.organizationIds = organizationIds;
    }

    public void setScoreMain(int scoreMain) {
        this.scoreMain = scoreMain;
    }

    public void setScoreSub1(int scoreSub1) {
        this.scoreSub1 = scoreSub1;
    }

    public void setScoreSub2(int scoreSub2) {
        this.scoreSub2 = scoreSub2;
    }

    public void setSouthWestLat(double southWestLat) {
        this.southWestLat = southWestLat;
    }

    public void setSouthWestLng(double southWestLng) {
        this.southWestLng = southWestLng;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeZone(TimeZone startTimeZone) {
        this.startTimeZone = startTimeZone;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTripCategoryId(String tripCategoryId) {
        this.tripCategoryId = tripCategoryId;
    }
}
