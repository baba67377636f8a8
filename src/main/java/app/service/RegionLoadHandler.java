/*
 * Picks a default region from the fetched list: the one whose id matches the device locale's
 * country, otherwise "US". It stores the pick on the RegionHolder and in preferences under
 * keyDefaultRegion, then tells the optional callback.
 */
package app.service;

import com.talvolia.datamodel.BWRegion;
import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Region;

import java.util.ArrayList;
import java.util.Locale;

import prefs.PreferenceStore;

public class RegionLoadHandler implements QueryHandler {

    public final RegionHolder.RegionCallback callback;
    public final RegionHolder regionHolder;

    public RegionLoadHandler(RegionHolder regionHolder1, RegionHolder.RegionCallback callback1) {
        regionHolder = regionHolder1;
        callback = callback1;
    }

    @Override
    public void Result(Object o) {
        ArrayList<Region> regions = (ArrayList<Region>) o;
        String localeZone = Locale.getDefault().getCountry();
        BWRegion candidate = null;
        for (Region r : regions) {
            String current = r.Id();
            // For country "DE" with ids US and DE, the loop takes US first, then DE replaces it
            // and ends the loop; with only US and FR it keeps US.
            if ( current.equals("US") )
                candidate = new BWRegion(r);
            // explicit locale zone must overwrite
            if ( current.equalsIgnoreCase(localeZone)) {
                candidate = new BWRegion(r);
                break;
            }
        }
        if (candidate != null){
            // only two-letter region ids become the default
            if (candidate.getId().length() == 2) {
                Diag.d("RegionService", "set default: " + candidate.getLabel());
                regionHolder.region = candidate;
                ((PreferenceStore) regionHolder.preferences).putObject("keyDefaultRegion", candidate);
            }
            // Success is reported even when the candidate's id is not two letters long and nothing
            // was stored.
            if (callback != null)
                callback.onSuccess();
        }
        else {
            // "4/?" means that neither the locale country nor US was in the list.
            if (callback != null)
                callback.onError(4 + "/?");
        }
    }

    @Override
    public void OnFail(int result, String errMsg) {
        Diag.d("RegionService","GetRegions KO: "+result+" "+errMsg);
        if (callback != null)
            callback.onError(4 + "-" + result);
    }

}
