/*
 * Wraps a list of Location values in the ParcelableHolder base so it can go into a Bundle or
 * Intent; the base class writes and reads the parcel.
 */
package location;

import android.os.Parcel;

import app.parcel.ParcelableHolder;
import com.mivaren.context.Location;

import java.util.List;

/**
 * Carries a list of Locations through a Bundle or an Intent (see ParcelableHolder).
 */
public class ParcelableLocationList extends ParcelableHolder {
    /**
     * Android looks up this public static field by name when unparceling, and createFromParcel
     * returns this subtype so callers get a ParcelableLocationList back.
     */
    public static final Creator<ParcelableLocationList> CREATOR = new Creator<ParcelableLocationList>() {
        @Override
        public ParcelableLocationList createFromParcel(Parcel in) {
            return new ParcelableLocationList(in);
        }

        @Override
        public ParcelableLocationList[] newArray(int size) {
            return new ParcelableLocationList[size];
        }
    };

    public ParcelableLocationList(List<Location> value) {
        super(value);
    }

    protected ParcelableLocationList(Parcel in) {
        super(in);
    }
}
