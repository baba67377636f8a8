/*
 * Write transaction that deletes every dummy trip row. It commits only when at least one row was
 * deleted.
 */
package app.service;

public class DummyTripDeleter implements DatabaseHelper.WriteTransaction {

	public DummyTripDeleter(DatabaseHelper databaseHelper) {
	}

	@Override
	public boolean execute() {
		return DatabaseHelper.database.delete("ttTrip", "isDummy = 1", null) > 0;
	}
}
