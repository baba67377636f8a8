/*
 * A ParcelableHolder that also keeps its value typed as a BWSchedule.
 */
package app.model;

import android.os.Parcel;

import app.parcel.ParcelableHolder;
import com.talvolia.datamodel.BWSchedule;

/**
 * Carries a BWSchedule through a Bundle (see ParcelableHolder).
 */
public class ParcelableBox extends ParcelableHolder {
    public final BWSchedule schedule;

    public static final Creator<ParcelableBox> CREATOR = new Creator<ParcelableBox>() {
        @Override
        public ParcelableBox createFromParcel(Parcel in) {
            return new ParcelableBox(in);
        }

        @Override
        public ParcelableBox[] newArray(int size) {
            return new ParcelableBox[size];
        }
    };

    public ParcelableBox(BWSchedule schedule) {
        super(schedule);
        this.schedule = schedule;
    }

    protected ParcelableBox(Parcel in) {
        super(in);
        // The value comes from the shared key map. It is null when the key is unknown in this
        // process, and an object that is not a BWSchedule fails the cast.
        schedule = (BWSchedule) value;
    }
}
