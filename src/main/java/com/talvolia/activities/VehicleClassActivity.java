/*
 * Vehicle class picker. onServicesReady shows the header and a progress dialog, then asks
 * FleetManager to query vehicles; the result either dismisses the progress dialog or shows a
 * network error. Class fragments held in typeListeners report taps to onVehicleClassSelected. That
 * method highlights the new class at once, saves it in the background with SetVehicleClassTask,
 * and on success records it in selectedType; on failure it restores the previous highlight and
 * shows an error. The updating flag lets only one save run at a time. VehicleClassQueryTask reads
 * the class list and the active vehicle from the database and hands them to
 * VehicleClassListUpdater.
 */
package com.talvolia.activities;

import android.os.AsyncTask;
import android.util.Pair;

import app.background.ProgressDismissRunnable;

import app.common.BackgroundExecutor;
import app.common.Dialogs;

import androidx.appcompat.app.AlertDialog;

import app.service.ServiceFactory;
import app.service.SetVehicleClassTask;
import app.service.VehicleClassLoader;
import app.service.VehicleLoader;
import app.service.VehicleQueryHandler;
import app.service.VehiclePreferences;


import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.NetworkErrorDialogRunnable;

import app.ui.HeaderFragment;
import app.ui.VehicleClassFragment;

import com.talvolia.datamodel.BWVehicle;
import com.talvolia.datamodel.BWVehicleClass;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * Vehicle class screen. Lets the user pick a vehicle class.
 ******************************************************************************/
public class VehicleClassActivity extends BaseTTActivity implements VehicleClassFragment.Listener {
    public static final int INITIAL_CLASS_ID = 0;

    /**
     * Held as weak references so fragments can be collected, and cleared ones are skipped; the
     * list must be non-null before updateSelection runs.
     */
    public List<WeakReference<VehicleClassFragment>> typeListeners;

    /**
     * Changed here only by a successful save, and used to restore the highlight when a save fails.
     */
    public BWVehicleClass.Type selectedType;

    /**
     * True from the start of a save until its listener reports success or failure; taps made
     * meanwhile are dropped.
     */
    public boolean updating = false;

    @Override
    public void onServicesReady(ServiceFactory services) {
        topLayout.removeAllViews();

        HeaderFragment header = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.Vehicle_class), true);

        showInHeader(header);

        // Kept final so the listener's runnables can dismiss it once the query reports back.
        final AlertDialog progress = Dialogs.showProgress(this, 0);

        VehiclePreferences vehicleService = (VehiclePreferences) getServiceRegistry().getService(17);

        // Built as a VehicleClassHolder so the error and dismiss runnables, which receive this
        // listener, can reach the activity through it.
        VehiclePreferences.MakesLoadListener loadListener = new VehicleClassHolder(this) {
            @Override
            public void onError(String message) {
                VehicleClassActivity activity = VehicleClassActivity.this;
                activity.runOnUi(new NetworkErrorDialogRunnable(this, progress));
            }

            @Override
            public void onSuccess() {
                VehicleClassActivity.this.runOnUi(new ProgressDismissRunnable(this, progress, 1));
            }
        };

        FleetManager.QueryVehicles(new VehicleQueryHandler(vehicleService, loadListener));
    }

    @Override
    public void refreshContent() {}

    @Override
    public void finishWithResult() {
        onBackPressed();
    }

    /**
     * Compares each live fragment's class with the given type by identity. The match is selected
     * and every other live fragment is deselected, so passing null deselects all of them.
     */
    public final void updateSelection(BWVehicleClass.Type vehicleClass) {
        for (WeakReference<VehicleClassFragment> weakReference: typeListeners) {
            VehicleClassFragment fragment = weakReference.get();
            if (fragment == null) {
                continue;
            }

            if (fragment.vehicleClass == vehicleClass) {
                fragment.select();
            } else {
                fragment.deselect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onVehicleClassSelected(final BWVehicleClass.Type newType) {
        // A second tap while a save is running, or a tap on the class already saved, does nothing.
        if (updating || selectedType == newType) {
            return;
        }

        updating = true;
        // The highlight moves before the save completes; the error path moves it back to
        // selectedType.
        updateSelection(newType);

        VehiclePreferences vehicleService = (VehiclePreferences) getServiceRegistry().getService(17);

        String id = BWVehicleClass.getId(newType);

        VehiclePreferences.MakesLoadListener loadListener = new VehiclePreferences.MakesLoadListener() {
            @Override
            public void onError(String message) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {

                        // Runs on the UI thread: it restores the previous highlight, shows the
                        // error dialog and then frees the picker for new taps.
                        updateSelection(selectedType);
                        VehicleClassActivity activity = VehicleClassActivity.this;
                        Dialogs.showMessageDialog(activity,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.something_went_wrong),
                                getResources().getString(R.string.ok),
                                null);
                        updating = false;
                    }
                });
            }

            @Override
            public void onSuccess() {
                // Unlike the error path, success sets the fields directly on whatever thread calls
                // the listener.
                selectedType = newType;
                updating = false;
            }
        };

        // The save runs off the UI thread with the id string for the new class.
        BackgroundExecutor.execute(new SetVehicleClassTask(vehicleService, loadListener, id));
    }

    /**
     * The vehicle load listener of this screen; the progress and error runnables reach the screen
     * through it.
     */
    public abstract static class VehicleClassHolder implements VehiclePreferences.MakesLoadListener {
        public final VehicleClassActivity activity;

        public VehicleClassHolder(VehicleClassActivity activity) {
            this.activity = activity;
        }
    }

    public class VehicleClassQueryTask extends AsyncTask<ServiceFactory, Void, Pair<ArrayList<BWVehicleClass>, BWVehicle>> {
        public final VehicleClassActivity activity = VehicleClassActivity.this;

        public VehicleClassQueryTask() {

        }

        /**
         * Reads the classes from table vehicleClass and the active vehicle from ttVehicle.
         */
        @Override
        public Pair<ArrayList<BWVehicleClass>, BWVehicle> doInBackground(ServiceFactory... services) {
            VehiclePreferences vehicleService = (VehiclePreferences) services[0].getService(17);
            // Classes and the active vehicle are read in two separate read transactions on the
            // same database.
            ArrayList<BWVehicleClass> classes = vehicleService.database.readTransaction(new VehicleClassLoader(vehicleService.database));
            BWVehicle vehicle = vehicleService.database.readTransaction(new VehicleLoader(vehicleService.database));
            return new Pair<>(classes, vehicle);
        }

        @Override
        public void onPostExecute(Pair<ArrayList<BWVehicleClass>, BWVehicle> result) {
            // The pair is rebuilt with List as its first type for the updater, which runs on the
            // UI thread with this task.
            runOnUi(new VehicleClassListUpdater(this, new Pair<List<BWVehicleClass>, BWVehicle>(result.first, result.second)));
        }
    }

}
