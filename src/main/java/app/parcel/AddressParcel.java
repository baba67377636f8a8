/*
 * Typed ParcelableHolder for a BWAddress; the address is parceled as a key and read back as the
 * same object.
 */
package app.parcel;

import android.os.Parcel;

import com.talvolia.datamodel.BWAddress;

/**
 * Carries a BWAddress through a Bundle or an Intent (see ParcelableHolder).
 */
public class AddressParcel extends ParcelableHolder {
    /**
     * Its own CREATOR makes reading the parcel give back an AddressParcel rather than a plain
     * ParcelableHolder.
     */
    public static final Creator<AddressParcel> CREATOR = new Creator<AddressParcel>() {
        @Override
        public AddressParcel createFromParcel(Parcel in) {
            return new AddressParcel(in);
        }

        @Override
        public AddressParcel[] newArray(int size) {
            return new AddressParcel[size];
        }
    };

    public AddressParcel(BWAddress value) {
        super(value);
    }

    protected AddressParcel(Parcel in) {
        super(in);
    }
}
