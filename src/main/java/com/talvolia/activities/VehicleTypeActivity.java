/*
 * Form screen where the user enters a vehicle's make, model and year. onCreate themes the logo and
 * button through ThemeApplier, fills the make spinner from the stored makes, and fills the year
 * spinner from the current year back to 1990. The Next button checks the form, shows the loading
 * indicator and posts a VehicleType to FleetManager through a VehicleTypeListener. Success opens
 * LauncherActivity and closes this screen; an error shows a message under the form. The vehicle
 * service is looked up on the first submit and reused after that.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.common.TypefaceCache;

import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.service.VehiclePreferences;
import app.service.VehicleTypeListener;

import app.ui.callbacks.BaseTTActivity;

import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.VehicleType;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VehicleTypeActivity extends Activity {
    /**
     * Cache for getVehicleTypeModel; read it through that method, not the field.
     */
    public ThemeApplier vehicleTypeModel;

    public Spinner makeSpinner;
    public EditText modelEdit;
    public Spinner yearSpinner;
    public ProgressBar loadingIndicator;
    public TextView errorText;

    public Button nextButton;

    public VehiclePreferences vehicleService;

    /**
     * Looks up service 29 with the application context on first call and returns the same instance
     * after that.
     */
    public final ThemeApplier getVehicleTypeModel() {
        if (vehicleTypeModel == null) {
            vehicleTypeModel = (ThemeApplier) ServiceFactory.getInstance(getApplicationContext()).getService(29);
        }

        return vehicleTypeModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_type_layout);

        // Lays the window out edge to edge, using the root layout and the status bar view.
        BaseTTActivity.applyEdgeToEdge(
                getWindow(),
                findViewById(R.id.root_layout),
                findViewById(R.id.activity_status_bar)
        );

        ImageView logo = findViewById(R.id.logo);

        ThemeApplier model = getVehicleTypeModel();

        logo.setImageDrawable(model.logo);

        Typeface regularFont =
                TypefaceCache.getTypeface(this, "fonts/Lato-Regular.ttf");

        TextView vTypeText = findViewById(R.id.text_view_vehicle_type);
        vTypeText.setTypeface(regularFont);

        makeSpinner = findViewById(R.id.spinner_make);

        List<String> makes = VehiclePreferences.loadVehicleMakes(getApplicationContext());

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.make_spinner_item, makes);
        // The closed spinner uses the custom item layout, and the open list uses the platform's
        // dropdown row.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        makeSpinner.setAdapter(dataAdapter);

        modelEdit = findViewById(R.id.edit_text_model);
        modelEdit.setTypeface(regularFont);

        yearSpinner = findViewById(R.id.spinner_year);

        List<String> years = new ArrayList<>();
        // Years run from the current year down to 1990, newest first, so the list holds
        // currentYear - 1990 + 1 entries and the current year is selected by default.
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int year = currentYear; year >= 1990; year--) {
            years.add(String.valueOf(year));
        }

        dataAdapter = new ArrayAdapter<>(this, R.layout.make_spinner_item, years);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(dataAdapter);

        loadingIndicator = findViewById(R.id.av_loading_indicator);
        // The loading indicator and the error text stay hidden until the form is submitted.
        loadingIndicator.setVisibility(View.INVISIBLE);

        errorText = findViewById(R.id.text_view_error);
        errorText.setTypeface(regularFont);
        errorText.setVisibility(View.INVISIBLE);

        nextButton = findViewById(R.id.button_next);
        nextButton.setTypeface(regularFont);

        model.styleLandingButton(nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous attempt's error before checking again.
                errorText.setVisibility(View.INVISIBLE);

                String make = (String) makeSpinner.getSelectedItem();
                // The make spinner has no selection when the stored make list is empty; an empty
                // string is then sent as the make.
                if (make == null) {
                    make = "";
                }
                // Surrounding spaces are trimmed, so a model of "  " becomes empty and fails the
                // check below.
                String model = modelEdit.getText().toString().trim();

                // The year list is never empty and holds only digit strings, so this parse
                // succeeds.
                int year = Integer.parseInt((String) yearSpinner.getSelectedItem());

                // An invalid form only shows the error; nothing is posted and the loading
                // indicator stays hidden.
                if (model.length() <= 0 || year <= 0) {
                    errorText.setText(getString(R.string.form_vehicle_type_error));

                    errorText.setVisibility(View.VISIBLE);

                } else {
                    loadingIndicator.setVisibility(View.VISIBLE);

                    // Service 17 is looked up on the first valid submit and kept for later
                    // attempts.
                    if (vehicleService == null) {
                        ServiceFactory serviceFactory =
                                ServiceFactory.getInstance(getApplicationContext());
                        vehicleService =
                                (VehiclePreferences) serviceFactory
                                        .getService(17);
                    }

                    // Final copies so the listener and the request below can use this click's
                    // values.
                    final String finalMake = make;
                    final String finalModel = model;

                    VehiclePreferences.MakesLoadListener loadListener =
                            new VehiclePreferences.MakesLoadListener() {
                                @Override
                                public void onError(String message) {
                                    // Both callbacks change views, so their work is posted to the
                                    // UI thread.
                                    VehicleTypeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            loadingIndicator.setVisibility(View.INVISIBLE);
                                            String message = getString(R.string.launch_error);
                                            errorText.setText(message);
                                            errorText.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    VehicleTypeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            loadingIndicator.setVisibility(View.INVISIBLE);
                                            Intent intent =
                                                    new Intent(VehicleTypeActivity.this,
                                                            LauncherActivity.class);
                                            // SINGLE_TOP with CLEAR_TOP reuses a launcher already
                                            // in the task and closes the activities above it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.stay, R.anim.stay);
                                            // Finishing removes the form, so Back from the
                                            // launcher does not return to it.
                                            finish();
                                        }
                                    });
                                }
                            };
                    Diag.d("VehicleService", "setVehicleType...");
                    // The request carries make, model, year and the device's language code; the
                    // listener gets the same three values plus the load listener.
                    FleetManager.PostVehicleType(
                            new VehicleType(finalMake, finalModel, year, Locale.getDefault().getLanguage()),
                            new VehicleTypeListener(
                                    vehicleService,
                                    finalMake,
                                    finalModel,
                                    year,
                                    loadListener));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


    }

}
