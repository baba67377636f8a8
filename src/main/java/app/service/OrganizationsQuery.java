/*
 * Loads all organization rows. The cache's reader turns each cursor row into an organization,
 * which is added to the result list and cached under its id as a soft reference.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import app.db.OrganizationCache;

/**
 * Reads every stored organization and puts each one in the organization cache.
 */
public class OrganizationsQuery implements DatabaseHelper.ReadTransaction {

    public OrganizationsQuery(DatabaseHelper databaseHelper) {
    }

    @Override
    public <T> T execute() {
        OrganizationCache cache = DatabaseHelper.organizationCache;
        SQLiteDatabase database = DatabaseHelper.database;
        ArrayList<BWOrganization> organizations = new ArrayList<>();
        Cursor cursor = database.query("organizationTable", OrganizationCache.COLUMNS, null, null, null, null, null);
        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                BWOrganization organization = cache.fromCursor(cursor);
                organizations.add(organization);
                cache.cache.put(organization.getId(), new SoftReference<>(organization));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The cast is unchecked, so callers must take the result as ArrayList<BWOrganization>.
        return (T) organizations;
    }
}
