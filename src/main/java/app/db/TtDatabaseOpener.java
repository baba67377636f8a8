/*
 * SQLiteOpenHelper subclass that creates seven tables from fixed CREATE TABLE IF NOT EXISTS
 * statements and treats any version change, up or down, as a reset. onCreate runs the statements
 * on a new file. onUpgrade and onDowngrade drop the user tables and vehicleClass, then run the
 * same statements, so all stored rows are lost on a version change. The version numbers passed
 * through never choose which statements run.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SQLite database "tt_database" and creates its tables: trips, the current vehicle,
 * schedules and their day entries, organizations, groups and vehicle classes.
 */
public class TtDatabaseOpener extends SQLiteOpenHelper {

    /**
     * The tables of one user's data; vehicleClass holds region data and is not among them.
     */
    public static final String[] USER_TABLES = {"ttTrip", "ttVehicle", "schedule", "scheduleEntry", "organizationTable", "groupTable"};

    /**
     * Composite primary keys make schedule unique per orgId and suggested flag, scheduleEntry
     * unique per schedule and day, and vehicleClass unique per class and region.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS ttTrip (id TEXT PRIMARY KEY, driveId TEXT, tripCategoryId TEXT, distanceMeters REAL,"
                    + " startAddress TEXT, endAddress TEXT, startTime INTEGER, endTime INTEGER, startTimeZone TEXT, endTimeZone TEXT,"
                    + " northEastLat REAL, northEastLng REAL, southWestLat REAL, southWestLng REAL, mapPoints TEXT, isDummy INTEGER,"
                    + " orgIds TEXT, tag TEXT, synced INTEGER, scoreMain INTEGER, scoreSub1 INTEGER, scoreSub2 INTEGER)",
            "CREATE TABLE IF NOT EXISTS ttVehicle (uuid TEXT PRIMARY KEY, vehicleClassId TEXT, label TEXT, isActive INTEGER,"
                    + " isDefault INTEGER, synced INTEGER)",
            "CREATE TABLE IF NOT EXISTS schedule (orgId INTEGER, suggested INTEGER, label TEXT, synced INTEGER, state INTEGER,"
                    + " PRIMARY KEY (orgId, suggested))",
            "CREATE TABLE IF NOT EXISTS scheduleEntry (scheduleOrgId INTEGER, scheduleSuggested INTEGER, dayOfWeekId TEXT,"
                    + " startTime TEXT, endTime TEXT, active INTEGER, PRIMARY KEY (scheduleOrgId, scheduleSuggested, dayOfWeekId))",
            "CREATE TABLE IF NOT EXISTS organizationTable (id INTEGER PRIMARY KEY, name TEXT, contactName TEXT, contactPhone TEXT,"
                    + " contactEmail TEXT)",
            "CREATE TABLE IF NOT EXISTS groupTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, orgId INTEGER,"
                    + " name TEXT, organization TEXT, contactName TEXT, contactPhone TEXT, contactEmail TEXT)",
            "CREATE TABLE IF NOT EXISTS vehicleClass (id TEXT, regionId TEXT, minWeight INTEGER, maxWeight INTEGER,"
                    + " regionLabel TEXT, label TEXT, PRIMARY KEY (id, regionId))"
    };

    public TtDatabaseOpener(Context context, String name, int version) {
        // The null argument selects the default cursor factory, and SQLiteOpenHelper requires a
        // version of at least 1.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The 0 and 13 go to upgradeTables, which ignores both.
        upgradeTables(db, 0, 13);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this when the stored version is lower than the constructor's,
        // inside its own transaction.
        dropAndRecreate(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The default SQLiteOpenHelper downgrade throws, but here a lower version resets the
        // tables the same way an upgrade does.
        dropAndRecreate(db, oldVersion, newVersion);
    }

    /**
     * Creates each table that is missing; existing tables and their rows stay.
     */
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * Drops every table, then creates them empty.
     */
    public void dropAndRecreate(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db, USER_TABLES);
        // USER_TABLES leaves vehicleClass out, so it is dropped here separately and a reset clears
        // the region data as well as the user data.
        dropTables(db, new String[]{"vehicleClass"});
        upgradeTables(db, oldVersion, newVersion);
    }

    public static void dropTables(SQLiteDatabase db, String[] tables) {
        for (String table : tables) {
            // Table names cannot be bound as parameters, so they are concatenated into the SQL,
            // and IF EXISTS keeps a missing table from raising an error.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }
}
