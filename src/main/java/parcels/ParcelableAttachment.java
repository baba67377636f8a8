/*
 * Keeps a BWAttachment in the ParcelableHolder base for parceling, and also exposes it with its
 * own type as the attachment field.
 */
package parcels;

import android.os.Parcel;

import app.parcel.ParcelableHolder;
import com.talvolia.datamodel.BWAttachment;

/**
 * Carries a BWAttachment through a Bundle (see ParcelableHolder).
 */
public class ParcelableAttachment extends ParcelableHolder {
    public final BWAttachment attachment;

    public static final Creator<ParcelableAttachment> CREATOR = new Creator<ParcelableAttachment>() {
        @Override
        public ParcelableAttachment createFromParcel(Parcel in) {
            return new ParcelableAttachment(in);
        }

        @Override
        public ParcelableAttachment[] newArray(int size) {
            return new ParcelableAttachment[size];
        }
    };

    public ParcelableAttachment(BWAttachment attachment) {
        super(attachment);
        this.attachment = attachment;
    }

    protected ParcelableAttachment(Parcel in) {
        super(in);
        // Java runs super(in) first, so value has already been read here; a parcel holding another
        // type throws ClassCastException on this cast.
        attachment = (BWAttachment) value;
    }
}
