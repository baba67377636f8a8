/*
 * Puts a BWHumanIdentity into the ParcelableHolder base, which writes and reads the parcel;
 * CREATOR makes Android rebuild this same subtype.
 */
package parcel;

import android.os.Parcel;

import app.parcel.ParcelableHolder;
import com.talvolia.datamodel.BWHumanIdentity;

/**
 * Carries a BWHumanIdentity through a Bundle or an Intent (see ParcelableHolder).
 */
public class HumanIdentityParcel extends ParcelableHolder {
    public static final Creator<HumanIdentityParcel> CREATOR = new Creator<HumanIdentityParcel>() {
        @Override
        public HumanIdentityParcel createFromParcel(Parcel in) {
            return new HumanIdentityParcel(in);
        }

        @Override
        public HumanIdentityParcel[] newArray(int size) {
            return new HumanIdentityParcel[size];
        }
    };

    public HumanIdentityParcel(BWHumanIdentity value) {
        super(value);
    }

    /**
     * Used only by CREATOR; the base constructor reads the held value back from the parcel.
     */
    protected HumanIdentityParcel(Parcel in) {
        super(in);
    }
}
