/*
 * Carries one journey stop or search row, which starts from a place-search result, a bare type, or
 * nothing. Address, coordinates and selection are filled in later through setters. getId gives
 * each row a key: the place id when there is one, otherwise the type name. Coordinates are kept as
 * an SDK Point, and a second setter converts from a Maps LatLng.
 */
package com.talvolia.datamodel;

import com.google.android.gms.maps.model.LatLng;
import com.mivaren.context.Point;

/**
 * One stop of a journey being planned, or one search result for it: the user's location, the
 * driver's home, or an address found by place search (extraId is the place id).
 */
public class JourneyAddress {
    public enum Type {
        __currentLocation__, __driverHome__, __address__
    }

    /**
     * Every constructor except JourneyAddress(Type) leaves this at __address__, search results
     * included.
     */
    private Type type = Type.__address__;
    private CharSequence fullText;
    private CharSequence primaryText;
    private CharSequence secondaryText;
    /**
     * Here 0 stands for an unknown distance as well as for zero metres.
     */
    private int distanceMeters;
    private String extraId;
    private String address;
    private Point coordinates;
    private boolean selected;

    /**
     * An empty stop.
     */
    public JourneyAddress() {
    }

    public JourneyAddress(Type type) {
        this.type = type;
    }

    /**
     * A place search result; a null distance counts as 0 (unknown).
     */
    public JourneyAddress(CharSequence fullText, CharSequence primaryText, CharSequence secondaryText, Integer distanceMeters, String placeId) {
        this.fullText = fullText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        // Unboxing a null Integer would throw NullPointerException, which is why null is checked
        // first.
        this.distanceMeters = distanceMeters == null ? 0 : distanceMeters;
        this.extraId = placeId;
    }

    /**
     * The place id, or for a stop without one its type, so that a list holds one such row.
     */
    public String getId() {
        // A result with place id "abc" gives "abc", while JourneyAddress(Type.__driverHome__)
        // gives "__driverHome__". Two address rows without a place id therefore share the key
        // "__address__".
        return extraId != null && !extraId.isEmpty() ? extraId : type.name();
    }

    public String getAddress() {
        return address;
    }

    public Point getCoordinates() {
        return coordinates;
    }

    public int getDistanceMeters() {
        return distanceMeters;
    }

    public String getExtraId() {
        return extraId;
    }

    public CharSequence getFullText() {
        return fullText;
    }

    public CharSequence getPrimaryText() {
        return primaryText;
    }

    public CharSequence getSecondaryText() {
        return secondaryText;
    }

    public Type getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoordinates(Point coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * A null position clears the coordinates.
     */
    public void setCoordinates(LatLng latLng) {
        // Latitude and longitude are copied into a new Point rather than keeping the LatLng.
        coordinates = latLng == null ? null : new Point(latLng.latitude, latLng.longitude);
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public void setFullText(CharSequence fullText) {
        this.fullText = fullText;
    }

    public void setPrimaryText(CharSequence primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(CharSequence secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
