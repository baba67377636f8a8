/*
 * Exposes as LiveData the journeys Room holds under CacheType.__single_cache__, read through the
 * database of the RouteService that getInstance returns. The query is set up once in the
 * constructor and lasts as long as the view model.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.journeys.CacheType;
import route.RouteService;

/** The journey list: the stored journeys of the single cache, as Room keeps them. */
public class JourneysViewModel extends AndroidViewModel {

    public final RouteService routeService;
    public final LiveData<List> journeys;

    public JourneysViewModel(@NonNull Application application) {
        super(application);
        routeService = RouteService.getInstance(application);
        journeys = routeService.database.journeyDao().observeByCache(CacheType.__single_cache__);
    }
}
