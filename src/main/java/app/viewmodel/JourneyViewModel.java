/*
 * Derives two point lists from the journey field. Each is a switchMap over journey, so setting a
 * new journey swaps both DAO queries. The DAO comes from RouteService's database when the view
 * model is built.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import app.journeys.JourneyEntity;
import app.journeys.JourneyPoint;
import app.journeys.JourneyPointDao;
import route.RouteService;

/** One journey row: the journey set by the adapter, its stops (steps) and its line (altSteps). */
public class JourneyViewModel extends AndroidViewModel {

    public final MutableLiveData<JourneyEntity> journey = new MutableLiveData<>();
    public final LiveData<List<JourneyPoint>> steps;
    public final LiveData<List<JourneyPoint>> altSteps;

    public JourneyViewModel(@NonNull Application application) {
        super(application);
        final JourneyPointDao dao = RouteService.getInstance(application).database.journeyPointDao();
        // switchMap stops observing the previous journey's query when a new journey is set.
        // Nothing is emitted until journey has a value and steps has an observer.
        steps = Transformations.switchMap(journey, new Function<JourneyEntity, LiveData<List<JourneyPoint>>>() {
            @Override
            public LiveData<List<JourneyPoint>> apply(JourneyEntity j) {
                // j.id is read without a null check, so setting a null journey throws here.
                return (LiveData<List<JourneyPoint>>) dao.observeOtherPoints(j.id);
            }
        });
        altSteps = Transformations.switchMap(journey, new Function<JourneyEntity, LiveData<List<JourneyPoint>>>() {
            @Override
            public LiveData<List<JourneyPoint>> apply(JourneyEntity j) {
                // altSteps runs a second query for the same journey id through the same DAO.
                return (LiveData<List<JourneyPoint>>) dao.observeFixedPoints(j.id);
            }
        });
    }
}
