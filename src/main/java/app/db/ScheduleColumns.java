/*
 * Projection whose positions ScheduleReader relies on, from orgId at 0 to state at 4.
 */
package app.db;

/**
 * The columns of table schedule, in the order ScheduleReader reads them.
 */
public class ScheduleColumns {

    public static final String[] PROJECTION = {"orgId", "suggested", "label", "synced", "state"};
}
