/*
 * Lists the groupTable columns; index 0 is the autoincrement row key.
 */
package app.db;

/**
 * The columns of table groupTable; GroupSaver reads the group from index 1 on.
 */
public class GroupTable {

    public static final String[] COLUMNS = {"_id", "id", "orgId", "name", "organization", "contactName", "contactPhone", "contactEmail"};
}
