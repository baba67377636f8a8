/*
 * Registers each parceled object in two static maps, key to object and object to key, and writes
 * only the int key; reading a parcel looks that key up again. Keys start at 1, so 0 stands for a
 * null value and reads back as null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Carries one app object through a Bundle or an Intent. The object itself stays in this process:
 * the parcel holds only a key, and reading the parcel back gives the same object.
 */
public class ParcelableHolder implements Parcelable {
    private static final Map<Integer, Object> VALUES = new HashMap<>();
    /**
     * Looks objects up by identity, so two equal but distinct objects get separate keys, and the
     * same object parceled twice reuses its key.
     */
    private static final Map<Object, Integer> KEYS = new IdentityHashMap<>();
    private static int nextKey = 1;

    public final Object value;

    public static final Creator<ParcelableHolder> CREATOR = new Creator<ParcelableHolder>() {
        @Override
        public ParcelableHolder createFromParcel(Parcel in) {
            return new ParcelableHolder(in);
        }

        @Override
        public ParcelableHolder[] newArray(int size) {
            return new ParcelableHolder[size];
        }
    };

    public ParcelableHolder(Object value) {
        this.value = value;
    }

    protected ParcelableHolder(Parcel in) {
        synchronized (VALUES) {
            // A key this process never issued gives a null value.
            value = VALUES.get(in.readInt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int key = 0;
        if (value != null) {
            // Both maps change together under the VALUES lock, which the reading constructor also
            // takes.
            synchronized (VALUES) {
                Integer existing = KEYS.get(value);
                if (existing != null) {
                    key = existing;
                } else {
                    key = nextKey++;
                    VALUES.put(key, value);
                    KEYS.put(value, key);
                }
            }
        }
        dest.writeInt(key);
    }
}
