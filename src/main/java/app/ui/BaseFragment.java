/*
 * Gives fragments shared access to app services and a common view setup. Each service getter asks
 * the per-application ServiceFactory, reached through the attached activity's application context,
 * for a service by numeric key and casts the result; it returns null whenever the fragment is
 * detached. onCreateView inflates the layout named by getLayoutResId and, only while attached,
 * passes the factory and root view to setupView, where subclasses build their UI. One progress
 * dialog is tracked so that repeated show calls do not stack it. runOnUi routes work to the UI
 * thread through the activity.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talvolia.common.BWApplication;

import app.common.Dialogs;
import app.service.AccountManager;
import app.service.ChatService;
import app.service.FleetService;
import app.service.ServiceFactory;
import app.service.JobService2;
import app.service.ThemeApplier;
import app.service.TripService;
import app.service.VehiclePreferences;
import app.ui.callbacks.BaseTTActivity;
import androidx.appcompat.app.AlertDialog;

abstract public class BaseFragment extends Fragment {
    /**
     * Holds the progress dialog currently shown, or null for none; showProgressDialog checks this
     * so a second dialog is never opened over the first.
     */
    public AlertDialog progressDialog;

    /**
     * Returns null while detached; otherwise the factory lookup is cast, and a registered object
     * of another type would throw ClassCastException.
     */
    public AccountManager getIdentityService() {
        ServiceFactory sl = this.getServiceLocator();
        AccountManager accountManager = null;
        if(sl != null) {
            accountManager = (AccountManager)sl.getService(23);
        }
        return accountManager;
    }


    /**
     * Drops the command when there is no activity. It prefers the activity's own runOnUi when that
     * is a BaseTTActivity, and otherwise uses Activity.runOnUiThread, which runs at once when
     * already on the UI thread.
     */
    public void runOnUi(Runnable command) {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        if(activity instanceof BaseTTActivity) {
            BaseTTActivity app = (BaseTTActivity) activity;
            app.runOnUi(command);
        }
        else {
            activity.runOnUiThread(command);
        }
    }

    public ChatService getAppSession()
    {
        ChatService appSession = null;
        ServiceFactory sl = this.getServiceLocator();
        if(sl != null) {
            appSession = (ChatService)sl.getService(26);
        }
        return appSession;
    }

    public JobService2 getSettingsManager()
    {
        JobService2 settingsManager = null;
        ServiceFactory sl = this.getServiceLocator();
        if(sl != null) {
            settingsManager = (JobService2)sl.getService(31);
        }
        return settingsManager;
    }

    public FleetService getProfileService()
    {
        FleetService settingsManager = null;
        ServiceFactory sl = this.getServiceLocator();
        if(sl != null) {
            settingsManager = (FleetService)sl.getService(2);
        }
        return settingsManager;
    }

    public void showProgressDialog() {
        if(progressDialog == null) {
            progressDialog = Dialogs.showProgress(getContext(), 0);
        }

    }


    /**
     * Works when no dialog is showing; clearing the field lets the next showProgressDialog create
     * a fresh dialog.
     */
    public void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = null;
    }


    /**
     * Null while the fragment has no activity, and every service getter here passes that null on
     * to its caller.
     */
    public ServiceFactory getServiceLocator()
    {
        ServiceFactory sl = null;
        if(getActivity() != null) {
            sl = ServiceFactory.getInstance(this.getActivity().getApplicationContext());
        }
        return sl;
    }

    /**
     * Has no detached check: it needs an attached activity whose application is a BWApplication.
     */
    public BWApplication getBwApplication()
    {
        return ((BWApplication)getActivity().getApplication());
    }

    public ThemeApplier getButtonStyler()
    {
        ThemeApplier buttonStyler = null;
        ServiceFactory sl = this.getServiceLocator();
        if(sl != null) {
            buttonStyler = (ThemeApplier)sl.getService(29);
        }
        return buttonStyler;
    }

    public TripService getTripService() {
        TripService monitor = null;
        ServiceFactory sl = this.getServiceLocator();
        if (sl != null) {
            monitor = (TripService) sl.getService(16);
        }
        return monitor;
    }

    public VehiclePreferences getDriverService() {
        VehiclePreferences driverService = null;
        ServiceFactory sl = this.getServiceLocator();
        if (sl != null) {
            driverService = (VehiclePreferences) sl.getService(17);
        }
        return driverService;
    }

    public abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        View root = inflater.inflate(getLayoutResId(), container, false);
        Activity activity = getActivity();
        // setupView is skipped when detached, so subclasses always receive a non-null factory.
        if (activity != null) {
            setupView(ServiceFactory.getInstance(activity.getApplicationContext()), root);
        }
        return root;
    }

    /**
     * Called from onCreateView with the application's factory and the freshly inflated root,
     * before that root is returned.
     */
    public abstract void setupView(ServiceFactory sl, View root);
}
