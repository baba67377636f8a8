/*
 * Keeps only the vehicle's label from a vehicle log record, read once when the object is built.
 */
package com.talvolia.datamodel;

import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.JobLogIdentityVehicle;

/**
 * The job's vehicle was set or changed.
 */
public class BWJobLogIdentityVehicle extends BWJobLog {
    private String afterLabel;

    public BWJobLogIdentityVehicle(JobLogIdentityVehicle jobLog) {
        super(jobLog);
        IdentityVehicle vehicle = jobLog.Identity();
        // A log with no vehicle gives an empty label instead of null.
        afterLabel = vehicle == null ? "" : vehicle.Label();
    }

    public String getAfterLabel() {
        return afterLabel;
    }
}
