/*
 * Maps each TelematicsEventType constant, by ordinal, to a fixed case number from 1 (ACCEL) to 6
 * (PHONE) so code can branch on those numbers; any slot not set keeps 0.
 */
package app.ui;

import com.mivaren.context.TelematicsEventType;

public class EventTypeSwitchMap {

    /**
     * Sized by the enum's constant count at runtime, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$mivaren$context$TelematicsEventType = new int[TelematicsEventType.values().length];

    static {
        // Each entry has its own catch, so a constant missing at runtime leaves only its own slot
        // at 0.
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.ACCEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.BRAKE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.SPEED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.PHONE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }

}
