/*
 * Checks that Parcelable wrappers keep their wrapped objects when a Bundle is written to a Parcel
 * and read back. marshalled copies a bundle through a Parcel. The test then requires the very same
 * instances to come back, not equal copies. It also requires a vehicle identity wrapper to return
 * as an EntityIdentityParcel, and an empty box to stay empty.
 */
package app.parcel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import app.model.ParcelableBox;

import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicleIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import parcel.VehicleIdentityParcel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelableHolderTest {

    /** The bundle after it went through a Parcel, as arguments do when a fragment is restored. */
    private static Bundle marshalled(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Bundle back = parcel.readBundle(ParcelableHolderTest.class.getClassLoader());
            // A Bundle read from a Parcel unpacks its contents lazily; size() forces that
            // unpacking now, while the Parcel is still valid, because the finally block recycles
            // it before the caller reads any value.
            back.size();
            return back;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void objectsComeBackThroughAParcel() {
        BWSchedule schedule = new BWSchedule(4, false, "Acme", BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
        BWVehicleIdentity vehicle = new BWVehicleIdentity(null, 4);
        Bundle bundle = new Bundle();
        bundle.putParcelable("schedule", new ParcelableBox(schedule));
        bundle.putParcelable("KeyVehicleIdentity", new VehicleIdentityParcel(vehicle));
        bundle.putParcelable("none", new ParcelableBox(null));

        Bundle back = marshalled(bundle);

        ParcelableBox box = back.getParcelable("schedule");
        // assertSame rather than assertEquals: the box must hand back the identical schedule
        // instance after marshalling, under both of its fields.
        assertSame(schedule, box.schedule);
        assertSame(schedule, box.value);
        // the job's vehicle is read back as an entity identity
        Object identity = back.getParcelable("KeyVehicleIdentity");
        // The bundle stores a VehicleIdentityParcel, yet this key must read back as an
        // EntityIdentityParcel that is also a ParcelableHolder.
        assertTrue(identity instanceof EntityIdentityParcel);
        assertSame(vehicle, ((ParcelableHolder) identity).value);
        // A box made around null still reads back as null.
        assertNull(((ParcelableBox) back.getParcelable("none")).schedule);
    }
}
