package app.db;

/**
 * The columns of table vehicleClass, in the order EntryCache reads them.
 */
public class VehicleClassContract {

    public static final String[] COLUMNS = {"id", "regionId", "minWeight", "maxWeight", "regionLabel", "label"};
}
