/*
 * Typed ParcelableHolder for a BWOrganization; the object is parceled as a key and read back as
 * the same instance.
 */
package app.parcel;

import android.os.Parcel;

import com.talvolia.datamodel.BWOrganization;

/**
 * Carries a BWOrganization through a Bundle or an Intent (see ParcelableHolder).
 */
public class OrganizationParcel extends ParcelableHolder {
    /**
     * Its own CREATOR makes reading the parcel give back an OrganizationParcel rather than a plain
     * ParcelableHolder.
     */
    public static final Creator<OrganizationParcel> CREATOR = new Creator<OrganizationParcel>() {
        @Override
        public OrganizationParcel createFromParcel(Parcel in) {
            return new OrganizationParcel(in);
        }

        @Override
        public OrganizationParcel[] newArray(int size) {
            return new OrganizationParcel[size];
        }
    };

    public OrganizationParcel(BWOrganization value) {
        super(value);
    }

    protected OrganizationParcel(Parcel in) {
        super(in);
    }
}
