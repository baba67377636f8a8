/*
 * Handles the result of an identity query for the profile request screen. The first IdentityHuman
 * in the result is wrapped in a BWHumanIdentity and posted to the fragment through runOnUi with a
 * HumanIdentityRunnable. A failure, a null list or an empty list instead posts a
 * ReloadTripsRunnable.
 */
package app.service;

import com.talvolia.datamodel.BWHumanIdentity;
import com.mivaren.context.IdentityHuman;

import app.ui.HumanIdentityRunnable;
import app.ui.PersonalInfoCallback;
import app.ui.ProfileRequestFragment;
import app.ui.ReloadTripsRunnable;

import java.util.ArrayList;

public class HumanIdentityHandler implements com.mivaren.context.QueryHandler{
    /**
     * Must be a PersonalInfoCallback when non-null, since both handlers cast it to reach its
     * fragment.
     */
    public final FleetService.PlainMarker callback;
    public HumanIdentityHandler(FleetService service, FleetService.PlainMarker callback) {
        this.callback = callback;
    }
    @Override
    public void OnFail(int errorCode, String error) {
        if (callback != null) {
            ProfileRequestFragment fragment = ((PersonalInfoCallback) callback).fragment;
            fragment.runOnUi(new ReloadTripsRunnable(fragment));
        }
    }

    @Override
    public void Result(Object value) {
        ArrayList<IdentityHuman> humans = (ArrayList<IdentityHuman>) value;
        if (callback != null) {
            ProfileRequestFragment fragment = ((PersonalInfoCallback) callback).fragment;
            if (humans != null && humans.size() > 0) {
                // Only element 0 is used; a list of three identities shows just the first.
                final BWHumanIdentity human = new BWHumanIdentity(humans.get(0));
                fragment.runOnUi(new HumanIdentityRunnable(fragment, human));
            } else {
                fragment.runOnUi(new ReloadTripsRunnable(fragment));
            }
        }
    }
}
