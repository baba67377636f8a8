/*
 * Wraps an SDK Location in ParcelableHolder so it can travel in a Bundle, such as the
 * keyLocationEvent and keyMarkerLocation arguments.
 */
package location;

import android.os.Parcel;

import app.parcel.ParcelableHolder;
import com.mivaren.context.Location;

/**
 * Carries a Location through a Bundle or an Intent (see ParcelableHolder).
 */
public class ParcelableLocation extends ParcelableHolder {
    /**
     * Android finds this static CREATOR field by name to rebuild instances. It returns
     * ParcelableLocation, so getParcelable gives back this type.
     */
    public static final Creator<ParcelableLocation> CREATOR = new Creator<ParcelableLocation>() {
        @Override
        public ParcelableLocation createFromParcel(Parcel in) {
            return new ParcelableLocation(in);
        }

        @Override
        public ParcelableLocation[] newArray(int size) {
            return new ParcelableLocation[size];
        }
    };

    public ParcelableLocation(Location value) {
        super(value);
    }

    /**
     * Used only by CREATOR to read an instance back from a Parcel through ParcelableHolder.
     */
    protected ParcelableLocation(Parcel in) {
        super(in);
    }
}
