package app.db;

/**
 * The columns of table ttVehicle, in the order ScheduleCache reads them.
 */
public class VehicleColumns {

    public static final String[] columns = {"uuid", "vehicleClassId", "label", "isActive", "isDefault", "synced"};
}
