/*
 * Copies an SDK vehicle identity into plain fields, wraps each SDK attachment in a BWAttachment,
 * and formats parts of the identity for display, with NA where a value is missing. The nested List
 * subclass gives a non-generic type whose element type is fixed by its superclass, and COMPARATOR
 * orders identities by ascending id. After construction, only the attachment list has modifying
 * methods: addAttachment appends, and removeAttachment hands the list to BWAttachment.removeFrom.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.common.DateFormatter;

import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityVehicle;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * A vehicle known to the fleet, in one organization. The user's registered vehicles are kept in
 * the preferences as a JSON List, so the fields are plain values.
 */
public class BWVehicleIdentity {
    /**
     * The stored list of vehicle identities.
     */
    public static class List extends ArrayList<BWVehicleIdentity> {
    }

    /**
     * By id, so that the oldest registration comes first.
     */
    public static final Comparator<BWVehicleIdentity> COMPARATOR = new Comparator<BWVehicleIdentity>() {
        @Override
        public int compare(BWVehicleIdentity a, BWVehicleIdentity b) {
            // Integer.compare avoids the overflow that a.id - b.id could give, and the empty
            // identity, with id 0, sorts before any positive id.
            return Integer.compare(a.id, b.id);
        }
    };

    private int id;
    /**
     * orgId is set even when identity is null, so the empty identity still belongs to an
     * organization.
     */
    private int orgId;
    private String label;
    private String vin;
    private String externalId;
    private String make;
    private String model;
    /**
     * A year of 0 means unknown to getMakeModelYearString.
     */
    private int year;
    private String trim;
    private String transmission;
    private String market;
    private String vehicleType;
    private String bodyType;
    private String fuelTypeId;
    private String licensePlate;
    private String licensePlateIssuedBy;
    private long licensePlateExpiration;
    private String interiorColor;
    private String exteriorColor;
    private String exteriorColorOEM;
    private String interiorColorOEM;
    /**
     * The full java.util.List name is needed because the nested List class hides that simple name
     * inside this class.
     */
    private java.util.List<BWAttachment> attachments = new ArrayList<>();

    /**
     * A null identity gives the empty one (id 0), as for a job without a vehicle.
     */
    public BWVehicleIdentity(IdentityVehicle identity, int orgId) {
        // orgId is set before the early return so that null still records it. Every other field
        // then keeps its default: null strings, 0 numbers and an empty attachment list.
        this.orgId = orgId;
        if (identity == null) {
            return;
        }
        id = identity.Id();
        label = identity.Label();
        vin = identity.Vin();
        externalId = identity.ExternalId();
        make = identity.Make();
        model = identity.Model();
        year = identity.Year();
        trim = identity.Trim();
        transmission = identity.Transmission();
        market = identity.Market();
        vehicleType = identity.VehicleType();
        bodyType = identity.BodyType();
        fuelTypeId = identity.FuelTypeId();
        licensePlate = identity.LicensePlate();
        licensePlateIssuedBy = identity.LicensePlateIssuedBy();
        licensePlateExpiration = identity.LicensePlateExpiration();
        interiorColor = identity.InteriorColor();
        exteriorColor = identity.ExteriorColor();
        exteriorColorOEM = identity.ExteriorColorOEM();
        interiorColorOEM = identity.InteriorColorOEM();
        // The loop throws NullPointerException if Attachments() returns null.
        for (Attachment attachment : identity.Attachments()) {
            attachments.add(new BWAttachment(attachment));
        }
    }

    /**
     * Null and "" count the same, but text of only spaces counts as present.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The attachment is appended with no check for a repeat.
     */
    public void addAttachment(BWAttachment attachment) {
        attachments.add(attachment);
    }

    public java.util.List<BWAttachment> getAttachments() {
        return attachments;
    }

    public String getBodyType() {
        return bodyType;
    }

    /**
     * The label, else the external id, else NA.
     */
    public String getDescriptionString(Context context) {
        // A label of "" falls through to the external id, just as null does.
        if (!isEmpty(label)) return label;
        if (!isEmpty(externalId)) return externalId;
        return context.getString(R.string.NA);
    }

    public String getExteriorColor() {
        return exteriorColor;
    }

    public String getExteriorColorOEM() {
        return exteriorColorOEM;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFuelTypeId() {
        return fuelTypeId;
    }

    public int getId() {
        return id;
    }

    public String getInteriorColor() {
        return interiorColor;
    }

    public String getInteriorColorOEM() {
        return interiorColorOEM;
    }

    public String getLabel() {
        return label;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    /**
     * The expiry date; 0 (unknown) shows as NA.
     */
    public String getLicensePlateExpirationString(Context context) {
        // The date is formatted in the device time zone, not one tied to the plate.
        return DateFormatter.formatDateRange(context, licensePlateExpiration, TimeZone.getDefault());
    }

    public String getLicensePlateIssuedBy() {
        return licensePlateIssuedBy;
    }

    public String getMake() {
        return make;
    }

    /**
     * "Ford F-150 2019": the known parts joined by spaces (a year of 0 is unknown), or NA when
     * none is known.
     */
    public String getMakeModelYearString(Context context) {
        // With make "Ford", no model and year 2019, this gives "Ford 2019". A space is added only
        // when text already precedes it, so the result never starts with a space.
        StringBuilder s = new StringBuilder();
        if (!isEmpty(make)) s.append(make);
        if (!isEmpty(model)) s.append(s.length() > 0 ? " " : "").append(model);
        if (year != 0) s.append(s.length() > 0 ? " " : "").append(year);
        return s.length() == 0 ? context.getString(R.string.NA) : s.toString();
    }

    public String getMarket() {
        return market;
    }

    public String getModel() {
        return model;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getTrim() {
        return trim;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVin() {
        return vin;
    }

    /**
     * The VIN, or NA when unknown.
     */
    public String getVinString(Context context) {
        // An empty VIN counts as unknown, like null.
        return isEmpty(vin) ? context.getString(R.string.NA) : vin;
    }

    public int getYear() {
        return year;
    }

    /**
     * Matching by id is left to BWAttachment.removeFrom, which receives the live list.
     */
    public void removeAttachment(int attachmentId) {
        BWAttachment.removeFrom(attachments, attachmentId);
    }
}
