/*
 * Fetches organizations by integer id, checking a map of soft references before querying
 * organizationTable with its own COLUMNS projection. A table hit is mapped by fromCursor and
 * cached. A miss returns null and leaves the map unchanged, so the next call queries again.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Reads organizationTable rows and keeps the organizations read or written, by id.
 */
public class OrganizationCache {

    /**
     * fromCursor reads by position, so this order must match its indexes: id at 0, name at 1, then
     * the three contact fields.
     */
    public static final String[] COLUMNS = {"id", "name", "contactName", "contactPhone", "contactEmail"};

    public final HashMap<Integer, SoftReference<BWOrganization>> cache = new HashMap<>();

    public BWOrganization fromCursor(Cursor cursor) {
        return new BWOrganization(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4));
    }

    /**
     * The organization with this id, from the cache or else the table; null when neither has it.
     */
    public BWOrganization getOrganization(SQLiteDatabase db, int id) {
        // The int id autoboxes to an Integer key, and a cleared soft reference counts the same as
        // a missing entry.
        SoftReference<BWOrganization> reference = cache.get(id);
        BWOrganization organization = reference != null ? reference.get() : null;
        if (organization == null) {
            Cursor cursor = db.query("organizationTable", COLUMNS, "id = ? ", new String[]{String.valueOf(id)},
                    null, null, null, "1");
            if (cursor.moveToFirst()) {
                organization = fromCursor(cursor);
                cache.put(id, new SoftReference<>(organization));
            }
            cursor.close();
        }
        return organization;
    }
}
