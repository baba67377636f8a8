/*
 * Lets the user pick or register a vehicle for a job and hands the result to the hosting activity.
 * Typing or scanning a VIN runs a search after a 500 ms pause, and VehicleSearchRunnable and
 * VehicleListUpdater fill the list with the results. The add button registers the typed VIN as a
 * new vehicle identity and passes it to updateVehicle, which attaches it to jobId.
 * UpdateVehicleCallback posts the outcome back to the UI thread, and a success reaches the
 * activity's VehicleSelectedListener. pendingSearch and the main-thread handler make sure at most
 * one search is waiting at a time.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.common.TypefaceCache;
import app.service.JobService2;
import app.service.JobVehicleUpdateListener;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.service.VehicleIdentityHandler;
import app.service.VehiclePreferences;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.activities.VINScannerActivity;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class AddVehicleFragment extends BaseFragment implements VehicleIdentityAdapter.VehicleSelectListener {

    public interface VehicleSelectedListener {
        void onVehicleSelected(BWVehicleIdentity updatedIdentity);
    }

    /**
     * The search runnable still waiting on the handler; VehicleSearchRunnable sets it back to null
     * when it starts, so a non-null value is one that can still be cancelled.
     */
    public Runnable pendingSearch;

    public VehicleIdentityAdapter vehicleAdapter;
    public int orgId;
    public int jobId;
    /**
     * Set in onAttach only when the hosting context implements VehicleSelectedListener; while it
     * is null the add button does nothing.
     */
    public VehicleSelectedListener listener = null;

    public ListView vehicleList;
    public EditText vinEditText;
    public Button addButton;
    public ProgressBar loadingIndicator;
    /**
     * Bound to the main looper, so delayed searches start on the UI thread and may touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void setupView(ServiceFactory settings, View view) {
        final ThemeApplier buttonStyler = getButtonStyler();
        final Typeface regularTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // Missing argument keys give 0 for both ids, and that 0 is then used in the search,
        // register and update requests.
        orgId = getArguments().getInt("keyOrgId", 0);
        jobId = getArguments().getInt("keyJobId", 0);

        ImageView scanButton = view.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                Intent intent = new Intent(activity, VINScannerActivity.class);
                // The same request code is checked in onActivityResult to pick up the scanned VIN.
                startActivityForResult(intent, 25631);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        // add button is disabled initially and enabled when the input is not empty
        addButton = view.findViewById(R.id.add_button);
        addButton.setTypeface(regularTypeface);
        addButton.setEnabled(false);
        buttonStyler.styleButton(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener attached the click is ignored: the keyboard stays up and no
                // registration starts.
                if (listener != null) {
                    // hide keyboard and clear focus
                    ((BaseTTActivity)getActivity()).hideKeyboard();
                    vinEditText.clearFocus();

                    // register vehicle, then pass it along to the listener
                    final String vin = vinEditText.getText().toString();
                    showProgressDialog();

                    VehiclePreferences driver = getDriverService();
                    Objects.requireNonNull(driver);
                    // Both outcomes of the registration are routed through runOnUi before they
                    // touch views or dialogs.
                    FleetManager.RegisterVehicleIdentity(vin, orgId, vin, "", new VehicleIdentityHandler(driver, vin, orgId, new VehiclePreferences.VehicleSelectionListener() {
                        @Override
                        public void onError(final String message) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();

                                    // The message from the server is not shown; the user always
                                    // sees the fixed registration error string.
                                    Toast toast = Toast.makeText(getActivity(), getText(R.string.error_register_vehicle), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 100);
                                    toast.show();
                                }
                            });
                        }

                        @Override
                        public void onVehicleSelected(final BWVehicleIdentity identity) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the new identity goes straight to updateVehicle,
                                    // which shows its own progress dialog and attaches the vehicle
                                    // to the job.
                                    updateVehicle(identity);
                                }
                            });
                        }
                    }));
                }
            }
        });

        // vin edit text updates add button's enabled state
        vinEditText = (EditText)view.findViewById(R.id.vin_edit_text);
        vinEditText.setTypeface(regularTypeface);
        vinEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // The text is trimmed, so whitespace-only input counts as empty: it disables the
                // button and searches with an empty query.
                String input = vinEditText.getText().toString().trim();
                addButton.setEnabled(!input.isEmpty());
                // Each edit restarts the 500 ms delay, so only the last text typed in a quick
                // burst is searched.
                scheduleSearch(input);
            }
        });

        // vehicle list and adapter
        vehicleList = (ListView)view.findViewById(R.id.list_view);
        // The adapter starts empty and reports list selections back to this fragment.
        vehicleAdapter = new VehicleIdentityAdapter((BaseTTActivity)getActivity(), new ArrayList<BWVehicleIdentity>(), this);
        vehicleList.setAdapter(vehicleAdapter);

        loadingIndicator = (ProgressBar)view.findViewById(R.id.av_loading_indicator);
        loadingIndicator.setVisibility(View.GONE);

        // An initial empty-query search fills the list before the user types anything; it also
        // makes the indicator just hidden above visible again.
        scheduleSearch("");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 25631) {
            String vin;
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                // SCAN_RESULT is read only on RESULT_OK with non-null data; any other result
                // leaves the field unchanged.
                vin = data.getStringExtra("SCAN_RESULT");
            }
            else {
                // scan was cancelled
                vin = null;
            }
            if (vin != null) {
                // setText fires the TextWatcher, so the add button state and a new search follow
                // from the scanned VIN without any further call.
                vin = VINScannerActivity.extractVin(vin);
                vinEditText.setText(vin);
                vinEditText.clearFocus();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement the interface leaves listener null instead of
            // failing the attach.
            listener = (VehicleSelectedListener)context;
        }
        catch (ClassCastException e) {
            listener = null;
        }
    }

    /**
     * Shows a progress dialog and asks the server to set the job's vehicle to this identity's id;
     * UpdateVehicleCallback dismisses the dialog on the UI thread whichever way the request ends.
     */
    public void updateVehicle(BWVehicleIdentity identity) {
        showProgressDialog();

        JobService2 userData = getSettingsManager();
        UpdateVehicleCallback callback = new UpdateVehicleCallback(this, identity);
        Objects.requireNonNull(userData);
        FleetManager.UpdateJobVehicle(jobId, identity.getId(), new JobVehicleUpdateListener(userData, jobId, identity, callback));
    }

    public final void scheduleSearch(String vin) {
        // cancel any pending search and run a new one after a short delay
        loadingIndicator.setVisibility(View.VISIBLE);
        // The list stays hidden until VehicleListUpdater shows results, so stale rows are never
        // shown under a loading indicator.
        vehicleList.setVisibility(View.GONE);
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        // The runnable keeps only a weak reference, so a search waiting on the handler does not
        // hold a closed fragment; run returns early if the fragment has been collected.
        WeakReference<AddVehicleFragment> ref = new WeakReference<>(this);
        pendingSearch = new VehicleSearchRunnable(this, ref, vin);
        // Example: typing three characters quickly posts and cancels two runnables, and only the
        // third, with the full text, runs after 500 ms.
        handler.postDelayed(pendingSearch, 500);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_add_vehicle_to_job;
    }

}
