/*
 * Shows the organizations the user belongs to, with a join row when AccountManager allows it, and
 * lets the user leave or join one. onServicesReady refreshes the list from FleetService, and after
 * either success or error FleetLoadTask reads the organizations from the local database off the
 * main thread, then hands them to ShowOrganizationsTask for display. A leave goes through a
 * confirm dialog and a background LeaveOrganizationTask. A join comes in as a code through
 * onResult and goes to FleetManager.JoinGroup. Both show progress and report back through their
 * callbacks.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;

import app.common.BackgroundExecutor;
import app.common.Dialogs;
import app.common.OrganizationCallback;
import app.common.StringConsumer;
import app.service.AccountManager;
import app.service.DatabaseHelper;
import app.service.FleetService;
import app.service.LeaveOrganizationTask;
import app.service.OrganizationJoinListener;
import app.service.OrganizationsQuery;
import app.service.ServiceFactory;
import app.ui.HeaderFragment;
import app.ui.JoinGroupFragment;
import app.ui.SectionHeaderFragment;
import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.FleetLeaveCallback;
import app.ui.callbacks.FleetRefreshCallback;

import gov.ca.dmv.testbuddy.R;

import java.util.List;

public class FleetsActivity extends BaseTTActivity implements OrganizationCallback, StringConsumer {

    /**
     * Set in onServicesReady; leaving and joining both use it, so they depend on services being
     * ready first.
     */
    public FleetService fleetsPresenter;

    @Override
    public void onServicesReady(final ServiceFactory services) {
        topLayout.removeAllViews();
        HeaderFragment headerFragment = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.fleets), true);
        showInHeader(headerFragment);

        scrollLayout.removeAllViews();
        SectionHeaderFragment emptyFragment = SectionHeaderFragment.newInstance(false);
        commitFragment(scrollLayout.getId(), emptyFragment, null);

        boolean shouldArrivalsJoinFleet = getUserService().shouldShowJoinFleet();

        if (shouldArrivalsJoinFleet) {
            JoinGroupFragment joinFragment = new JoinGroupFragment();
            commitFragment(scrollLayout.getId(), joinFragment, null);

            emptyFragment = SectionHeaderFragment.newInstance(false);
            commitFragment(scrollLayout.getId(), emptyFragment, null);
        }

        // Dismissed in FleetLoadTask.onPostExecute once the local read finishes.
        showProgress();
        this.fleetsPresenter = (FleetService) services.getService(2);
        // Both outcomes load from the local database, so a failed refresh still shows whatever is
        // stored.
        this.fleetsPresenter.refreshOrganizations(new FleetService.OrganizationCallback() {
            @Override
            public void onError(String errorMessage) {
                FleetLoadTask task = new FleetLoadTask();
                task.execute(new ServiceFactory[]{services});
            }

            @Override
            public void onSuccess() {
                FleetLoadTask task = new FleetLoadTask();
                task.execute(new ServiceFactory[]{services});
            }
        });
    }

    @Override
    public void finishWithResult() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onOrganizationSelected(final BWOrganization bwOrg) {
        String title = this.getResources().getString(R.string.please_confirm);
        String message = this.getResources().getString(R.string.do_you_want_to_leave_fleet);

        // Confirming runs LeaveOrganizationTask on BackgroundExecutor and sends its outcome to
        // FleetLeaveCallback.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FleetsActivity.this.showProgress();
                FleetService fleetService = FleetsActivity.this.fleetsPresenter;
                FleetLeaveCallback callback = new FleetLeaveCallback(FleetsActivity.this);
                BackgroundExecutor.execute(new LeaveOrganizationTask(fleetService, bwOrg, callback));
            }
        };
        // Cancel has nothing to undo; the dialog just closes.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        Dialogs.showConfirm(this, title, message, okListener, cancelListener);
    }

    @Override
    public void onResult(String code) {
        // An empty code is ignored, so no progress is shown and no join is attempted.
        if(!code.equals("")) {
            AccountManager userService = (AccountManager) getServiceRegistry().getService(23);

            showProgress();
            FleetService fleetService = this.fleetsPresenter;
            FleetRefreshCallback callback = new FleetRefreshCallback(this);
            // OrganizationJoinListener gets both the service and FleetRefreshCallback for handling
            // the join result.
            FleetManager.JoinGroup(code, new OrganizationJoinListener(fleetService, callback));
        }
    }

    @Override
    public void refreshContent() {
    }

    /**
     * A raw AsyncTask: doInBackground reads the database on a worker thread, and onPostExecute
     * runs on the UI thread. As an inner class, it can reach the activity through
     * FleetsActivity.this.
     */
    public class FleetLoadTask extends AsyncTask {
        public final FleetsActivity activity = FleetsActivity.this;

        private FleetLoadTask() {
        }

        @Override
        public Object doInBackground(Object[] sfs) {
            ServiceFactory[] services = (ServiceFactory[]) sfs;
            // Uses only the first ServiceFactory passed to execute and runs OrganizationsQuery
            // inside a read transaction.
            DatabaseHelper dbHelper = (DatabaseHelper) services[0].getService(15);
            return dbHelper.readTransaction(new OrganizationsQuery(dbHelper));
        }

        @Override
        public void onPostExecute(Object o) {
            // The result is cast back to List, progress is cleared, and the list goes to
            // ShowOrganizationsTask for display.
            List objs = (List) o;
            FleetsActivity.this.dismissProgress();

            FleetsActivity.this.runOnUi(new ShowOrganizationsTask(this, objs));
        }
    }
}
