/*
 * Removes one organization: it evicts the cached copy by id, then deletes the row with that id and
 * returns true only when a row was deleted.
 */
package app.service;

import com.talvolia.datamodel.BWOrganization;

/**
 * Deletes an organization row and drops it from the organization cache.
 */
public class DeleteOrganizationQuery implements DatabaseHelper.WriteTransaction {
    public final BWOrganization organization;

    public DeleteOrganizationQuery(DatabaseHelper databaseHelper, BWOrganization organization) {
        this.organization = organization;
    }

    @Override
    public boolean execute() {
        // The cache entry is dropped first, so it is gone even when the delete matches no row.
        DatabaseHelper.organizationCache.cache.remove(organization.getId());
        return DatabaseHelper.database.delete("organizationTable", "id = ?", new String[]{String.valueOf(organization.getId())}) > 0;
    }
}
