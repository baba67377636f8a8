package app.journeys;

import com.talvolia.journeys.db.JourneyDB;

/**
 * Lets db.clearAllTables() be queued on an executor; run does nothing besides that call.
 */
public class JourneyDbRunnable implements Runnable {

    public final JourneyDB db;

    public JourneyDbRunnable(JourneyDB db){
        this.db = db;
    }

    @Override
    public void run() {
        db.clearAllTables();
    }
}
