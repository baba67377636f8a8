/*
 * Typed ParcelableHolder for a BWPhone; the phone is parceled as a key and read back as the same
 * object.
 */
package app.parcels;

import android.os.Parcel;

import app.parcel.ParcelableHolder;
import com.talvolia.datamodel.BWPhone;

/**
 * Carries a BWPhone through a Bundle or an Intent (see ParcelableHolder).
 */
public class PhoneParcel extends ParcelableHolder {
    /**
     * Its own CREATOR makes reading the parcel give back a PhoneParcel rather than a plain
     * ParcelableHolder.
     */
    public static final Creator<PhoneParcel> CREATOR = new Creator<PhoneParcel>() {
        @Override
        public PhoneParcel createFromParcel(Parcel in) {
            return new PhoneParcel(in);
        }

        @Override
        public PhoneParcel[] newArray(int size) {
            return new PhoneParcel[size];
        }
    };

    public PhoneParcel(BWPhone value) {
        super(value);
    }

    protected PhoneParcel(Parcel in) {
        super(in);
    }
}
