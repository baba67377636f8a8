/*
 * Base screen that lays out a fixed set of containers from one layout and fetches its services by
 * numeric key from the shared ServiceFactory. Once the views exist, it hands control to subclasses
 * through onServicesReady. Two flags guard work across the lifecycle: created lets runOnUi post
 * only between onCreate and onDestroy. paused makes commitFragment drop the fragment and mark a
 * pending rerun, which onResumeFragments performs by calling onServicesReady again. It also offers
 * helpers for the soft keyboard, a single progress dialog, warnings about GPS, power saving and
 * push, a throttled re-login and edge-to-edge window setup.
 */
package app.ui.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talvolia.common.BWApplication;
import com.talvolia.network.tl.body.LoginRequest;

import gov.ca.dmv.testbuddy.R;

import app.common.AppMode;
import app.common.Dialogs;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import app.service.AccountManager;
import app.service.AuthService;
import app.service.ChatService;
import app.service.JobService2;
import app.service.LoginResultHandler;
import app.service.FleetService;
import app.service.ReLoginCallback;
import app.service.ServiceFactory;
import app.ui.HeaderFragment;
import util.StringUtils;
import androidx.core.view.ViewCompat;

/**
 * Base activity that hosts fragments in a fixed set of layout containers.
 */
public abstract class BaseTTActivity extends FragmentActivity {
    /**
     * These containers are looked up in onCreate from tt_fragment_activity and are null before
     * that, so the add and show helpers must not be called earlier.
     */
    public LinearLayout topLayout;
    public LinearLayout scrollLayout;
    public LinearLayout middleLayout;
    public LinearLayout bottomLayout;
    public LinearLayout fullscreenLayout;
    public RelativeLayout rootLayout;

    /**
     * Set when commitFragment is called while paused. onResumeFragments then runs onServicesReady
     * again and clears it.
     */
    public boolean fragmentPending;
    /**
     * True from onPause until the next onResumeFragments; while it is set, commitFragment only
     * records fragmentPending.
     */
    public boolean paused;
    /**
     * Holds the dialog shown by showProgress until dismissProgress cancels it and clears the
     * field.
     */
    public AlertDialog progressDialog;
    /**
     * True from onCreate, just before onServicesReady, until onDestroy; runOnUi drops its runnable
     * while this is false.
     */
    public boolean created;
    public AppMode screenState;

    /**
     * The re-login listener of an activity: a failed re-login replaces the activity with the
     * re-login screen (ReLoginCallback).
     */
    public static class AccountCallback implements AccountManager.AccountListener {
        public final BaseTTActivity activity;

        public AccountCallback(BaseTTActivity activity) {
            this.activity = activity;
        }
    }

    public BaseTTActivity() {
        super();
        created = false;
        paused = false;
        fragmentPending = false;
        screenState = AppMode.UNDEFINED;
    }

    /**
     * Fetches the service stored under key 23 in the shared ServiceFactory and casts it. Every
     * service getter here works this way, and a service of another type under the key throws
     * ClassCastException.
     */
    public AccountManager getUserService() {
        return (AccountManager) this.getServiceRegistry().getService(23);
    }

    /**
     * Logs in again with the stored session credentials when the last account update is old
     * enough. For example, a lastUpdate ten minutes ago gives 600000 ms, which is not below
     * 300000, so the login runs; two minutes ago gives 120000 and the method returns. The result
     * goes through LoginResultHandler to a ReLoginCallback that reports to this activity's
     * AccountCallback.
     */
    public void reloginIfStale() {
        final AccountManager userService = this.getUserService();
        AccountManager.AccountListener listener = new AccountCallback(this);

        // Log in again at most once every five minutes.
        if (System.currentTimeMillis() - userService.lastUpdate < 300000L)
            return;

        AuthService authService = userService.client;
        ReLoginCallback callback = new ReLoginCallback(userService, listener);
        String email = authService.session.getUsername();
        String password = authService.session.getPassword();
        // Both the user name and the password must be non-empty for a login request to be sent.
        // Otherwise the callback's success path is taken at once with null, and no network call is
        // made.
        if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(password)) {
            LoginRequest request = new LoginRequest(email, password);
            authService.apiClient.login(request, new LoginResultHandler(authService, callback));
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * Focus is requested first because the input method shows its keyboard for the focused view;
     * SHOW_IMPLICIT marks the request as not directly asked for by the user.
     */
    public void openSoftKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        // With no focused view there is no window token to hide against, so the method returns and
        // the window's soft input mode is left unchanged.
        if (view == null)
            return;

        imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void showProgress() {
        // Only one progress dialog is held at a time; a second call while one is held does
        // nothing.
        if (progressDialog == null) {
            int kind = 0;
            progressDialog = Dialogs.showProgress(this, kind);
        }
    }

    public void dismissProgress() {
        Dialog loader = progressDialog;
        if (loader != null) {
            progressDialog.cancel();
        }
        // Clearing the field lets the next showProgress build a new dialog; with no dialog held,
        // the call has no further effect.
        progressDialog = null;
    }

    public void runOnUi(Runnable r) {
        // The runnable is dropped silently unless created is set, so results that arrive before
        // onCreate or after onDestroy never reach the views. runOnUiThread runs the runnable at
        // once when called on the UI thread and posts it from any other thread.
        if (created) {
            super.runOnUiThread(r);
        }
    }

    public void warnGpsDisabled() {

        boolean gps = this.getBWApp().gpsEnabled;

        // The dialog appears only when the application reports GPS as off, and its button has no
        // listener; warnPowerSaving below follows the same pattern for power saving being on.
        if (!gps) {
            Dialogs.showMessageDialog(
                    this,
                    getResources().getString(R.string.warning),
                    getResources().getString(R.string.gps_disable_text),
                    getResources().getString(R.string.ok),
                    null);
        }
    }

    public void warnPowerSaving() {

        boolean ps = this.getBWApp().powerSaveEnabled;

        if (ps) {
            Dialogs.showMessageDialog(
                    this,
                    getResources().getString(R.string.warning),
                    getResources().getString(R.string.power_saving_enable_text),
                    getResources().getString(R.string.ok),
                    null);
        }
    }

    public void showPushWarning() {
        AccountManager userService = this.getUserService();
        boolean schedules = userService.shouldShowChat(this.getApplicationContext());
        boolean announcements = userService.shouldShowAnnouncements(this.getApplicationContext());

        // There is no warning when neither chat nor announcements are shown; otherwise the warning
        // appears only if push is not permitted.
        if ((!schedules && !announcements))
            return;

        boolean ROleAny = this.getBWApp().pushPermitted;

        if (!ROleAny) {
            Dialogs.showMessageDialog(
                    this,
                    getResources().getString(R.string.warning),
                    getResources().getString(R.string.push_notif_disable_text),
                    getResources().getString(R.string.ok),
                    null);
        }
    }

    public ChatService getChatService() {
        return (ChatService) this.getServiceRegistry().getService(26);
    }

    public FleetService getAuthService() {
        return (FleetService) this.getServiceRegistry().getService(2);
    }

    public JobService2 getSecondaryService() {
        return (JobService2) this.getServiceRegistry().getService(31);
    }

    public BWApplication getBWApp() {
        return (BWApplication) super.getApplication();
    }

    /**
     * Every service getter goes through this method, which passes the application context rather
     * than the activity to the shared ServiceFactory.
     */
    public ServiceFactory getServiceRegistry() {
        return ServiceFactory.getInstance(getApplicationContext());
    }

    /**
     * Hides the fragment instead of removing it, so the fragment stays attached to the fragment
     * manager; executePendingTransactions applies the change before the method returns.
     */
    public void removeFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    public void addToMiddle(Fragment fragment) {
        commitFragment(middleLayout.getId(), fragment, null);
    }

    public void showInScrollable(Fragment fragment) {
        commitFragment(scrollLayout.getId(), fragment, null);
    }

    public void showInHeader(Fragment fragment) {
        // Only a HeaderFragment gets the header tag, so a lookup by that tag finds it and never
        // another fragment placed in the top container.
        if (fragment instanceof HeaderFragment) {
            commitFragment(topLayout.getId(), fragment, "TTFragmentActivityHeaderTag");
        } else {
            commitFragment(topLayout.getId(), fragment, null);
        }
    }

    /**
     * Adds the fragment at once. While paused, the fragment is not kept; only a flag is set
     * so that onServicesReady runs again when fragments resume.
     */
    public final void commitFragment(int containerId, Fragment fragment, String tag) {
        // While the activity is active, the add is committed and run at once, so the fragment's
        // views exist when this method returns.
        if (!this.paused) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(containerId, fragment, tag);
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            // Several commits made while paused collapse into one flag, so the subclass's
            // onServicesReady must rebuild every fragment it needs. For example, addToMiddle and
            // showInHeader during a pause set the flag once, and on resume onServicesReady runs a
            // single time.
            fragmentPending = true;
        }
    }

    /**
     * Called when Service Registry is ready for use.
     * Locally override to complete creation of resources requiring services.
     *
     * @see ServiceFactory
     */
    public abstract void onServicesReady(ServiceFactory services);

    /**
     * The add-phone and delete callbacks call this right after setResult(RESULT_OK, ...).
     */
    public abstract void finishWithResult();

    public abstract void refreshContent();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is not restored; the activity always starts from an empty bundle.
        super.onCreate(new Bundle());

        String TAG = getClass().toString();

        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.tt_fragment_activity);

        rootLayout=(RelativeLayout)findViewById(R.id.tl_fragment_activity_root);
        topLayout=(LinearLayout)findViewById(R.id.tl_fragment_activity_top);
        scrollLayout=(LinearLayout)findViewById(R.id.tl_scrollable_linear_layout);
        middleLayout=(LinearLayout)findViewById(R.id.tl_fragment_activity_middle);
        bottomLayout=(LinearLayout)findViewById(R.id.tl_fragment_activity_bottom);
        fullscreenLayout=(LinearLayout)findViewById(R.id.tl_fragment_activity_fullscreen);

        // applyEdgeToEdge returns early if the root or the status bar view is missing, which
        // leaves the default window layout.
        applyEdgeToEdge(getWindow(), rootLayout, findViewById(R.id.activity_status_bar));

        ServiceFactory services = ServiceFactory.getInstance(getApplicationContext());

        // created is set before onServicesReady, so runOnUi calls made during setup are not
        // dropped.
        created = true;
        onServicesReady(services);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        String TAG = getClass().toString();

        // paused is cleared before the rerun, so commitFragment calls made inside onServicesReady
        // add their fragments instead of setting the flag again.
        paused = false;

        if(!fragmentPending) {
            return;
        }

        ServiceFactory services = ServiceFactory.getInstance(getApplicationContext());
        onServicesReady(services);

        // The flag is cleared only after the rerun; because paused is now false, the rerun cannot
        // set it again.
        fragmentPending = false;
    }

    @Override
    public void onPause() {
        String TAG = getClass().toString();

        // The keyboard is hidden and paused is set before the superclass pauses, so fragment
        // commits from callbacks after this point are deferred.
        hideKeyboard();

        paused = true;

        super.onPause();
    }

    @Override
    public void onDestroy() {
        String TAG = getClass().toString();
        // This is cleared before the superclass destroys the activity, so runOnUi drops any
        // callback that arrives later.
        created = false;

        super.onDestroy();
    }

    @Override
    public void onStop() {
        String TAG = getClass().toString();

        hideKeyboard();

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        String TAG = getClass().toString();
    }

    /**
     * Puts a fixed placeholder entry into the saved state before saving it.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The entry is written before the superclass saves, so the bundle always holds at least
        // this one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Lets content draw behind the status and navigation bars, colors both bars,
     * and installs an insets listener on the root container that is given the status bar view.
     */
    public static void applyEdgeToEdge(Window window, View rootContainer, View statusBarScrim) {
        if(rootContainer == null || statusBarScrim == null)
            return;
        // Below Lollipop nothing is changed, because setStatusBarColor and setNavigationBarColor
        // need API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        // Enable edge-to-edge: content draws behind status and nav bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the window stops fitting system windows. Older versions get the same
            // layout through flags that are added to the existing visibility bits.
            window.setDecorFitsSystemWindows(false);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );

        }
        window.setStatusBarColor(ContextCompat.getColor(window.getContext(), R.color.clear));
        window.setNavigationBarColor(ContextCompat.getColor(window.getContext(), R.color.primary1));

        ViewCompat.setOnApplyWindowInsetsListener(rootContainer, new StatusBarInsetsListener(statusBarScrim));
    }
}
