/*
 * Wraps a BWVehicleIdentity in the EntityIdentityParcel base, which does the parceling.
 */
package parcel;

import android.os.Parcel;

import app.parcel.EntityIdentityParcel;
import com.talvolia.datamodel.BWVehicleIdentity;

/**
 * The job's vehicle identity in a Bundle. It is read back as an EntityIdentityParcel.
 */
public class VehicleIdentityParcel extends EntityIdentityParcel {
    /**
     * Unparceling through this CREATOR gives a VehicleIdentityParcel, which is still an
     * EntityIdentityParcel, so readers that cast to the base type keep working.
     */
    public static final Creator<VehicleIdentityParcel> CREATOR = new Creator<VehicleIdentityParcel>() {
        @Override
        public VehicleIdentityParcel createFromParcel(Parcel in) {
            return new VehicleIdentityParcel(in);
        }

        @Override
        public VehicleIdentityParcel[] newArray(int size) {
            return new VehicleIdentityParcel[size];
        }
    };

    public VehicleIdentityParcel(BWVehicleIdentity value) {
        super(value);
    }

    protected VehicleIdentityParcel(Parcel in) {
        super(in);
    }
}
