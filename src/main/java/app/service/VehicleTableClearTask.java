/*
 * Clears the in-memory schedule cache and deletes every vehicle table row. The "1" where clause
 * matches all rows, and any non-negative delete count returns true.
 */
package app.service;

public class VehicleTableClearTask implements DatabaseHelper.WriteTransaction {
    public VehicleTableClearTask(DatabaseHelper helper) {
    }

    @Override
    public boolean execute() {
        DatabaseHelper.scheduleCache.entries.clear();
        if (DatabaseHelper.database.delete("ttVehicle", "1", (String[]) null) >= 0) {
            return true;
        }
        return false;
    }
}
