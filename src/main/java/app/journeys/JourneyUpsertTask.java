/*
 * Inserts or updates each journey of a list inside one Room transaction, choosing insert when
 * findById finds no row for its id; an entity with a null id never matches, so it is always
 * inserted.
 */
package app.journeys;

import com.talvolia.journeys.db.JourneyDB;

import java.util.Iterator;
import java.util.List;

public class JourneyUpsertTask implements Runnable {
    public final JourneyDB db;
    public final List journeys;

    public JourneyUpsertTask(JourneyDB db, List journeys) {
        this.db = db;
        this.journeys = journeys;
    }

    @Override
    public void run() {
        // The loop runs inside the runnable handed to db.runInTransaction, not directly in run.
        this.db.runInTransaction((Runnable)(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = JourneyUpsertTask.this.journeys.iterator();

                while(iterator.hasNext()) {
                    JourneyEntity j = (JourneyEntity)iterator.next();
                    // The lookup runs inside the same transaction, so a journey inserted earlier
                    // in the list is found later; two entries with the same id give an insert,
                    // then an update.
                    if (JourneyUpsertTask.this.db.journeyDao().findById(j.id) == null) {
                        JourneyUpsertTask.this.db.journeyDao().insert(j);
                    } else {
                        JourneyUpsertTask.this.db.journeyDao().update(j);
                    }
                }

            }
        }));
    }
}
