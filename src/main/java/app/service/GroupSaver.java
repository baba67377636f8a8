/*
 * Write transaction that inserts or updates one BWGroup in groupTable and keeps the soft-reference
 * group cache in step. It first checks that the organization cache knows the group's organization,
 * and refuses the save otherwise. An existing row is looked for through the cache, or through a
 * one-row query when the reference is missing or cleared. Whether one is found decides between
 * update and insert.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWGroup;
import com.talvolia.datamodel.BWOrganization;

import app.db.GroupTable;
import app.db.TripCache;

import java.lang.ref.SoftReference;

public class GroupSaver implements DatabaseHelper.WriteTransaction {
    public final BWGroup group;

    public GroupSaver(DatabaseHelper dbHelper, BWGroup group) {
        this.group = group;
    }

    @Override
    public boolean execute() {
        BWOrganization org = DatabaseHelper.organizationCache.getOrganization(
                DatabaseHelper.database,
                group.getOrgId()
        );
        // A group whose organization is unknown is never written; false comes back with the table
        // and cache untouched.
        if (org == null) {
            return false;
        }
        TripCache cache = DatabaseHelper.tripCache;
        SQLiteDatabase db = DatabaseHelper.database;
        BWGroup item = group;
        item.getName();
        ContentValues values = new ContentValues();
        // The id is stored as text, matching the string passed to the where clauses below.
        values.put("id", String.valueOf(item.getId()));
        values.put("orgId", Integer.valueOf(item.getOrgId()));
        values.put("name", item.getName());
        values.put("organization", item.getOrganization());
        values.put("contactName", item.getContactName());
        values.put("contactPhone", item.getContactPhone());
        values.put("contactEmail", item.getContactEmail());

        // Look the group up in the cache first, then in the table
        int id = item.getId();
        SoftReference<BWGroup> reference = cache.entries.get(id);
        BWGroup existing = null;
        if (reference != null) {
            existing = reference.get();
        }
        // A cleared soft reference counts as a miss, so the table is queried. A row that is found
        // is rebuilt from columns 1 to 7, skipping column 0, and put in the cache.
        if (existing == null) {
            Cursor cursor = db.query("groupTable", GroupTable.COLUMNS, "id = ? ", new String[]{String.valueOf(id)},
                    null, null, null, "1");
            if (cursor.moveToFirst()) {
                int groupId = cursor.getInt(1);
                int orgId = cursor.getInt(2);
                String name = cursor.getString(3);
                String organization = cursor.getString(4);
                String contactName = cursor.getString(5);
                String contactPhone = cursor.getString(6);
                String contactEmail = cursor.getString(7);
                existing = new BWGroup(groupId, orgId, name, organization, contactName, contactPhone, contactEmail);
                cache.entries.put(existing.getId(), new SoftReference<>(existing));
            }
            cursor.close();
        }

        // An update succeeds only when it changes at least one row, and an insert fails only when
        // it returns -1. For example, a cached group 12 takes the update path and returns true
        // when one row changes.
        boolean saved = existing != null
                ? db.update("groupTable", values, "id = ?", new String[]{String.valueOf(item.getId())}) > 0
                : db.insert("groupTable", null, values) != -1L;
        // The incoming group replaces any cached copy whatever the save returned, so later lookups
        // see the newest values.
        cache.entries.put(item.getId(), new SoftReference<>(item));
        return saved;
    }
}
