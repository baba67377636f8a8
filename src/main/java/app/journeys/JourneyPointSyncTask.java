/*
 * Replaces a journey's stored points, inside one transaction, when their count differs from an
 * incoming list. Each key of pointsByJourney is handled only if its list is non-null and its
 * journey exists. fullSync picks which set is compared: rows other than type 3 when true, type 3
 * rows when false. Only sizes are compared, so a list as long as the stored set leaves the rows
 * untouched even if the contents differ. For example, 5 stored against 7 incoming deletes the 5
 * and inserts the 7.
 */
package app.journeys;

import com.talvolia.journeys.db.JourneyDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JourneyPointSyncTask implements Runnable {
    public final JourneyDB db;
    public final HashMap pointsByJourney;
    public final boolean fullSync;

    public JourneyPointSyncTask(JourneyDB db, HashMap pointsByJourney, boolean fullSync) {
        this.db = db;
        this.pointsByJourney = pointsByJourney;
        this.fullSync = fullSync;
    }

    @Override
    public void run() {
        this.db.runInTransaction((Runnable)(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = JourneyPointSyncTask.this.pointsByJourney.keySet().iterator();

                while(iterator.hasNext()) {
                    String journeyId = (String)iterator.next();
                    ArrayList points = (ArrayList)JourneyPointSyncTask.this.pointsByJourney.get(journeyId);
                    // A missing journey or a null list skips the key, so points are never written
                    // for a journey row that does not exist.
                    if (points != null && JourneyPointSyncTask.this.db.journeyDao().findById(journeyId) != null) {
                        if (JourneyPointSyncTask.this.fullSync) {
                            if (JourneyPointSyncTask.this.db.journeyPointDao().findOtherPoints(journeyId).size() != points.size()) {
                                JourneyPointSyncTask.this.db.journeyPointDao().deleteOtherPoints(journeyId);
                                JourneyPointSyncTask.this.db.journeyPointDao().insertAll(points);
                            }
                        } else if (JourneyPointSyncTask.this.db.journeyPointDao().findFixedPoints(journeyId).size() != points.size()) {
                            JourneyPointSyncTask.this.db.journeyPointDao().deleteFixedPoints(journeyId);
                            JourneyPointSyncTask.this.db.journeyPointDao().insertAll(points);
                        }
                    }
                }

            }
        }));
    }
}
