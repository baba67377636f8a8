/*
 * Declares journey storage operations: single-entity insert and update, lookup by id, a name
 * filter, and LiveData streams that watch one journey by id or journeys by cache value.
 */
package app.journeys;

import androidx.lifecycle.LiveData;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class JourneyDao {
    public abstract void insert(JourneyEntity journey);

    public abstract void update(JourneyEntity journey);

    public abstract JourneyEntity findById(String id);

    public abstract List filterByName(List list, String name) throws SSLPeerUnverifiedException;

    public abstract LiveData observeById(String id);

    public abstract LiveData observeByCache(CacheType mode);

}
