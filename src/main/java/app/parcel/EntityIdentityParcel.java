/*
 * Typed ParcelableHolder for a BWVehicleIdentity; the object is parceled as a key and read back as
 * the same instance.
 */
package app.parcel;

import android.os.Parcel;

import com.talvolia.datamodel.BWVehicleIdentity;

/**
 * Carries a BWVehicleIdentity through a Bundle or an Intent (see ParcelableHolder).
 */
public class EntityIdentityParcel extends ParcelableHolder {
    /**
     * Its own CREATOR makes reading the parcel give back an EntityIdentityParcel rather than a
     * plain ParcelableHolder.
     */
    public static final Creator<EntityIdentityParcel> CREATOR = new Creator<EntityIdentityParcel>() {
        @Override
        public EntityIdentityParcel createFromParcel(Parcel in) {
            return new EntityIdentityParcel(in);
        }

        @Override
        public EntityIdentityParcel[] newArray(int size) {
            return new EntityIdentityParcel[size];
        }
    };

    public EntityIdentityParcel(BWVehicleIdentity value) {
        super(value);
    }

    protected EntityIdentityParcel(Parcel in) {
        super(in);
    }
}
