/*
 * Writes one organization to organizationTable as an upsert inside a database write transaction,
 * then replaces its cache entry.
 */
package app.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.OrganizationCache;

import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;

/**
 * Inserts or updates an organization row and refreshes the cached entry.
 */
public class OrganizationSaveTask implements DatabaseHelper.WriteTransaction {
    public final BWOrganization organization;

    public OrganizationSaveTask(DatabaseHelper databaseHelper, BWOrganization organization) {
        this.organization = organization;
    }

    @Override public boolean execute() {
        OrganizationCache table = DatabaseHelper.organizationCache;
        SQLiteDatabase database = DatabaseHelper.database;
        BWOrganization argument = organization;

        argument.getName();
        ContentValues values = new ContentValues();
        // The id is stored in its string form and is also the key used to look for an existing
        // row.
        values.put("id", String.valueOf(argument.getId()));
        values.put("name", argument.getName());
        values.put("contactName", argument.getContactName());
        values.put("contactPhone", argument.getContactPhone());
        values.put("contactEmail", argument.getContactEmail());
        // If a row already exists it is updated, and the result is true when at least one row
        // changed. Otherwise the row is inserted, and the result is true unless insert returns -1.
        boolean result = table.getOrganization(database, argument.getId()) != null
                ? database.update("organizationTable", values, "id = ?", new String[]{String.valueOf(argument.getId())}) > 0
                : database.insert("organizationTable", null, values) != -1L;
        // The cache is refreshed even when the write reports false. The SoftReference lets the
        // entry be cleared under memory pressure.
        table.cache.put(argument.getId(), new SoftReference<>(argument));

        return result;
    }

}
