/*
 * Runnable that passes the captured list, raw-typed and unchanged, to TripsFragment.showTrips when
 * it runs.
 */
package app.ui;

import java.util.ArrayList;

public class ListUpdater implements Runnable {
    public final TripsFragment owner;
    public final ArrayList list;

    public ListUpdater(TripsFragment owner, ArrayList list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        owner.showTrips(this.list);
    }
}
