/*
 * Owns the app's SQLite database and the caches built on it, all held in static fields that every
 * instance shares. openDatabase sets these up, and it must run before any read or write. Reads
 * take the read side and writes the write side of one fair read-write lock, so readers can overlap
 * while a writer runs alone. readTransaction and writeTransaction log failures instead of
 * throwing, which shows up as a null or false result.
 */
package app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWScheduleEntry;
import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;

import app.util.CacheTypeConverter;
import app.data.TripMapper;
import app.db.EntryCache;
import app.db.OrganizationCache;
import app.db.ScheduleCache;
import app.db.ScheduleReader;
import app.db.TripCache;
import app.db.TripColumns;
import app.db.TtDatabaseOpener;
import prefs.PreferenceStore;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DatabaseHelper implements Closeable, AppService {

	/**
	 * Fair mode grants the lock roughly in arrival order, so a waiting writer is not starved by a
	 * stream of readers.
	 */
	public static ReadWriteLock dbLock = new ReentrantReadWriteLock(true);
	public Context context;
	public static TtDatabaseOpener dbHelper;
	public static SQLiteDatabase database;
	public static ScheduleCache scheduleCache;
	public static EntryCache entryCache;
	public static CacheTypeConverter scheduleQuery;
	public static ScheduleReader scheduleReader;
	public static TripMapper mapper;
	public static TripCache tripCache;
	public static OrganizationCache organizationCache;


	public static void attachSchedulesOrganizations(DatabaseHelper helper, List<BWSchedule> schedules) {
		for (Iterator<BWSchedule> iter = schedules.iterator(); iter.hasNext(); ) {
			BWSchedule currentSchedule = iter.next();
			currentSchedule.setBwOrganisation(organizationCache.getOrganization(database, currentSchedule.getOrgId()));
		}
	}

	public static void attachTripsOrganizations(DatabaseHelper helper, List<BWTrip> trips) {
		for (Iterator<BWTrip> iter = trips.iterator(); iter.hasNext(); ) {
			BWTrip currentTrip = iter.next();
			helper.attachOrganizations(currentTrip);
		}
	}

	/**
	 * For each schedule, reads its entries by organization id and suggested flag. It then copies
	 * each entry's day, start, end and active state into the schedule through updateEntry.
	 */
	public static void attachScheduleEntries(DatabaseHelper helper, List<BWSchedule> schedules) {
		for (Iterator<BWSchedule> iter = schedules.iterator(); iter.hasNext(); ) {
			BWSchedule currentSchedule = iter.next();
			ArrayList<BWScheduleEntry> entries = scheduleQuery.readEntries(database, currentSchedule.getOrgId(), currentSchedule.getSuggested());
			for (Iterator<BWScheduleEntry> eit = entries.iterator(); eit.hasNext(); ) {
				BWScheduleEntry nextEntry = eit.next();
				currentSchedule.updateEntry(nextEntry.getDayOfWeekId(), nextEntry.getStart(), nextEntry.getEnd(), nextEntry.isActive());
			}
		}
	}

	/**
	 * Empties all four in-memory caches. dropUserTables and the rebuild in openDatabase call it
	 * before the tables change.
	 */
	public void clearCaches() {
		scheduleCache.entries.clear();
		entryCache.entries.clear();
		tripCache.entries.clear();
		organizationCache.cache.clear();
	}

	/**
	 * Drops the tables of the signed-in user's data and empties the caches. The caller must hold
	 * the write lock and recreate the tables.
	 */
	public void dropUserTables() {
		clearCaches();
		TtDatabaseOpener.dropTables(database, TtDatabaseOpener.USER_TABLES);
	}

	@Override
	public void close() {
		// Taking the write lock waits until all readers and writers have let go, so the connection
		// is not closed under a running query.
		dbLock.writeLock().lock();
		try {
			database.close();
		} finally {
			dbLock.writeLock().unlock();
		}
	}

	/**
	 * Returns the schedules with entries and organizations attached. It returns null when the
	 * database is closed or any step throws.
	 */
	public List<BWSchedule> readSchedules(boolean withBreaks) {
		dbLock.readLock().lock();
		List<BWSchedule> ret = null;
		try {
			if (database.isOpen()) {
				List<BWSchedule> schedules = scheduleReader.readSchedules(database, withBreaks, false);
				attachScheduleEntries(this, schedules);
				attachSchedulesOrganizations(this, schedules);
				ret = schedules;
			}
		} catch (Exception ex) {
			Diag.e("DatabaseService", "readDbTransaction failed", ex);
		}
		dbLock.readLock().unlock();
		return ret;
	}

	/**
	 * Matches at most one ttTrip row by id, maps it and attaches its organizations. Returns null
	 * if no row matches, the database is closed or the query throws.
	 */
	public BWTrip readTrip(final UUID tripId) {
		return readTransaction(new ReadTransaction() {
			@Override
			public <T> T execute() {
				BWTrip ret = null;
				Cursor cursor = database.query("ttTrip", TripColumns.ALL, "id = ? ", new String[]{String.valueOf(tripId)}, null, null, null, "1");
				if (cursor.moveToFirst()) {
					ret = mapper.fromCursor(cursor);
				}
				cursor.close();

				if (ret != null) {
					attachOrganizations(ret);
				}

				return (T) ret;
			}
		});
	}

	public BWOrganization readOrganization(int organizationId) {
		dbLock.readLock().lock();
		BWOrganization ret = null;
		try {
			if (database.isOpen()) {
				ret = organizationCache.getOrganization(database, organizationId);
			}
		} catch (Exception ex) {
			Diag.e("DatabaseService", "readDbTransaction failed", ex);
		}
		dbLock.readLock().unlock();
		return ret;
	}

	public final void openDatabase(Context context) {
		PreferenceStore settings = (PreferenceStore) PreferenceStore.getInstance(context);
		int dbVersion = -1;
		if (settings.preferences.contains("keyDBVersion")) {
			dbVersion = settings.preferences.getInt("keyDBVersion", -1);
		} else {
			settings.preferences.edit().putInt("keyDBVersion", 13).apply();
		}

		dbHelper = new TtDatabaseOpener(context, "tt_database", 13);
		mapper = new TripMapper();
		scheduleCache = new ScheduleCache();
		entryCache = new EntryCache();
		scheduleQuery = new CacheTypeConverter();
		scheduleReader = new ScheduleReader();
		tripCache = new TripCache();
		organizationCache = new OrganizationCache();
		database = dbHelper.getWritableDatabase();

		// Worked cases: with no stored version, dbVersion stays -1, 13 is stored and the rebuild
		// branch runs. A stored 12 becomes 13 and only runs ScheduleClearer. A stored 13 does
		// nothing more. Any other value rebuilds.
		if (dbVersion == 12) {
			settings.preferences.edit().putInt("keyDBVersion", 13).apply();
			writeTransaction(new ScheduleClearer(this));
		} else if (dbVersion != 13) {
			// any other stored version: rebuild the schema and request a full sync down
			settings.preferences.edit().putInt("keyDBVersion", 13).apply();
			dbLock.writeLock().lock();
			boolean txRollback = false;
			try {
				if (!database.isOpen()) {
					database = dbHelper.getWritableDatabase();
				}

				database.beginTransaction();
				// Set only after the transaction begins, so the finally block ends a real
				// transaction. If setTransactionSuccessful is not reached, ending it rolls the
				// drop and recreate back.
				txRollback = true;
				clearCaches();
				dbHelper.dropAndRecreate(database, dbVersion, 13);
				database.setTransactionSuccessful();
			} catch (RuntimeException ex) {
				Diag.e("DatabaseService", "dropAndRecreateDB failed:", ex);
				throw ex;
			} finally {
				if (txRollback == true) {
					database.endTransaction();
				}
				dbLock.writeLock().unlock();
			}

			settings.preferences.edit().putBoolean("keyNeedSyncDown", true).apply();
		}
	}

	/**
	 * Runs the transaction only when the database is open. A closed database or a thrown exception
	 * yields null. The cast is unchecked, so a wrong T fails only where the caller uses the
	 * result.
	 */
	public final <T> T readTransaction(ReadTransaction trans) {
		dbLock.readLock().lock();
		T result = null;
		try {
			if (database.isOpen()) {
				result = (T) trans.execute();
			}
		} catch (Exception ex) {
			Diag.e("DatabaseService", "readDbTransaction failed", ex);
		}

		dbLock.readLock().unlock();
		return result;
	}

	public boolean saveTrip(BWTrip trip) {
		return writeTransaction(new TripSaveOperation(this, trip, 1));
	}

	public boolean saveVehicle(BWVehicle vehicle) {
		return writeTransaction(new VehicleSaveTask(this, vehicle, 1));
	}

	public boolean saveSchedule(BWSchedule schedule) {
		return writeTransaction(new ScheduleSaver(this, schedule, 1));
	}

	/**
	 * Adds each organization the cache finds for the trip's ids and skips ids that find none. It
	 * takes no lock itself, so readTrip and TripRangeQuery call it while already holding the read
	 * lock.
	 */
	public final void attachOrganizations(BWTrip trip) {
		for (Iterator<Integer> iter = trip.getOrganizationIds().iterator(); iter.hasNext(); ) {
			Integer organizationId = iter.next();
			BWOrganization organization = organizationCache.getOrganization(database, organizationId);
			if (organization != null) {
				trip.addOrganization(organization);
			}
		}
	}

	/**
	 * Commits only when the transaction returns true. A false result or a logged exception ends
	 * the transaction without marking it successful, which rolls it back and returns false. A
	 * closed database returns false without running the transaction.
	 */
	public final boolean writeTransaction(WriteTransaction trans) {
		dbLock.writeLock().lock();
		boolean result = false;
		boolean txRollback = false;
		try {
			if (database.isOpen()) {
				database.beginTransaction();
				txRollback = true;

				result = trans.execute();
				if (result == true) {
					database.setTransactionSuccessful();
				}
			}
		} catch (Exception ex) {
			Diag.e("DatabaseService", "writeDbTransaction failed:", ex);
		}

		if (txRollback == true) {
			database.endTransaction();
		}

		dbLock.writeLock().unlock();
		return result;
	}

	public interface WriteTransaction {

		boolean execute();
	}

	public interface ReadTransaction {

		<T> T execute();
	}
}
