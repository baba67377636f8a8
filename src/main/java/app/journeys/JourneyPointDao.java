/*
 * Declares journey point operations keyed by journey id: bulk insert, deletion, one-shot reads and
 * LiveData streams, each split into fixed points and all other points.
 */
package app.journeys;

import androidx.lifecycle.LiveData;

import java.util.List;

public abstract class JourneyPointDao {
    public abstract void insertAll(List points);

    public abstract void deleteOtherPoints(String journeyId);

    public abstract void deleteFixedPoints(String journeyId);

    public abstract LiveData observeOtherPoints(String journeyId);

    public abstract LiveData observeFixedPoints(String journeyId);

    public abstract List findFixedPoints(String journeyId);

    public abstract List findOtherPoints(String journeyId);

}
