/*
 * Tests three vehicle jobs: adding a vehicle from Settings by typed VIN or by scan, choosing the
 * vehicle class, and the vehicle type prompt at launch. Results are checked in the SDK's fleet
 * records or in stored preferences. The backend starts once for the class, and
 * ScoreScheduleJobsTest's reset, tap, texts and sdk helpers are reused so both classes drive the
 * app the same way. With no camera running, the scan test feeds a decoded barcode into the
 * scanner's CaptureManager through its private fields.
 */
package com.talvolia.activities;

import static com.talvolia.activities.ScoreScheduleJobsTest.sdk;
import static com.talvolia.activities.ScoreScheduleJobsTest.tap;
import static com.talvolia.activities.ScoreScheduleJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import backend.BackendServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.PaginatedQueryHandler;
import com.mivaren.context.Vehicle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import app.ui.VinScannerFragment;
import gov.ca.dmv.testbuddy.R;
import prefs.PreferenceStore;
import start.AppHost;

/** Jobs B11 and B12 from Settings: add a vehicle by VIN or scan, and the vehicle class. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    @Before
    public void newDevice() {
        // Resets the device state the same way ScoreScheduleJobsTest does before each of its own
        // tests.
        ScoreScheduleJobsTest.newProcess();
    }

    /** From the first tab to a row of Settings, through the tab bar. */
    static Activity settingsRow(int row) throws Exception {
        // Signs in, opens Settings from the tab bar, taps the row whose text is the given string
        // resource, and returns the screen that tap starts.
        Activity first = AppHost.signIn(AppHost.seed());
        AppHost.find(first, "layout_settings").performClick();
        Activity settings = AppHost.open(AppHost.next());
        tap(settings.getWindow().getDecorView(), settings.getString(row));
        return AppHost.open(AppHost.next());
    }

    static ArrayList<IdentityVehicle> vehicleIdentities(String vin) {
        // Searches vehicle identities for the VIN, asking for page 1 at 20 per page with the
        // single value 7 in the filter list. Only the result list goes to sdk's handler, and
        // OnFail passes nothing on.
        return sdk(h -> FleetManager.SearchVehicleIdentity(vin, new ArrayList<>(Collections.singletonList(7)), 1, 20,
                new PaginatedQueryHandler<ArrayList<IdentityVehicle>>() {
                    @Override
                    public void Result(int page, int pages, int total, ArrayList<IdentityVehicle> result) {
                        h.Result(result);
                    }

                    @Override
                    public void OnFail(int code, String message) {
                    }
                }));
    }

    /**
     * B11: a VIN typed for the org is registered (RegisterVehicleIdentity); the scan button opens the scanner, whose
     * decoded Code 39 text comes back as the VIN it holds.
     */
    @Test
    public void addVehicleByVinAndByScan() throws Exception {
        Activity add = settingsRow(R.string.Add_vehicle);
        assertEquals(AddVehicleActivity.class, add.getClass());

        ((EditText) AppHost.find(add, "vin_edit_text")).setText("2FMDK3GC4BBA54321");
        AppHost.find(add, "add_button").performClick();
        // Waits for the registration to reach the SDK, then checks that it appears exactly once
        // and that the VIN field was cleared after adding.
        AppHost.waitFor(() -> !vehicleIdentities("2FMDK3GC4BBA54321").isEmpty());
        assertEquals(1, vehicleIdentities("2FMDK3GC4BBA54321").size());
        assertEquals("", ((EditText) AppHost.find(add, "vin_edit_text")).getText().toString());

        AppHost.find(add, "scan_button").performClick();
        Intent scan = AppHost.next();
        Activity scanner = AppHost.open(scan);
        assertEquals(VINScannerActivity.class, scanner.getClass());
        // the camera's part: the decoder hands the label's Code 39 text (import mark "I", then the VIN) to the callback
        VinScannerFragment fragment = ((VINScannerActivity) scanner).scannerFragment;
        // (the device plays no beep: Robolectric on this JDK can't close the sound's file descriptor)
        Field beep = CaptureManager.class.getDeclaredField("beepManager");
        beep.setAccessible(true);
        ((BeepManager) beep.get(fragment.captureManager)).setBeepEnabled(false);
        // Reads CaptureManager's private callback and hands it a Code 39 text with no raw bytes or
        // points, as the decoder would after a read.
        Field field = CaptureManager.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(fragment.captureManager)).barcodeResult(new BarcodeResult(
                new Result("I1HGCM82633A004352", null, null, BarcodeFormat.CODE_39), null));
        // The scanner finishes after the scan, and its result code and intent are handed back to
        // the add screen by hand as the answer to the scan intent.
        AppHost.waitFor(scanner::isFinishing);
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppHost.waitFor(() -> false);

        // The field holds the 17-character VIN without the leading mark, and adding is enabled for
        // it.
        assertEquals("1HGCM82633A004352", ((EditText) AppHost.find(add, "vin_edit_text")).getText().toString());
        assertTrue(AppHost.find(add, "add_button").isEnabled());
    }

    static Vehicle currentVehicle() {
        // Returns the vehicle the SDK marks as current, or null if none is.
        for (Vehicle v : sdk(FleetManager::QueryVehicles)) {
            if (v.Current()) {
                return v;
            }
        }
        return null;
    }

    /** B12: the vehicle class screen lists the classes; choosing one sets it on the current vehicle (SetCurrVehicle). */
    @Test
    public void vehicleClassIsSetOnTheCurrentVehicle() throws Exception {
        Activity classes = settingsRow(R.string.Vehicle_class);
        assertEquals(VehicleClassActivity.class, classes.getClass());
        // Waits for the last class before checking, so the whole list has loaded.
        AppHost.waitFor(() -> texts(classes).contains("Vehicle class 8"));
        assertTrue(texts(classes).toString(), texts(classes).containsAll(java.util.Arrays.asList("Vehicle class 1", "Vehicle class 2", "Vehicle class 8")));

        tap(classes.getWindow().getDecorView(), "Vehicle class 8");
        // Tapping the row's text must set CLASS8 on whichever vehicle the SDK reports as current.
        AppHost.waitFor(() -> "CLASS8".equals(currentVehicle().VehicleClass()));
        assertEquals("CLASS8", currentVehicle().VehicleClass());
    }

    /**
     * B12: with vehicle.type.enable (config) and the SDK's makes, the launch asks for the vehicle type first; make, model and
     * year go to PostVehicleType, are kept under keyVehicleType, and the launch goes on.
     */
    @Test
    public void vehicleTypeIsAskedAtLaunchAndPosted() throws Exception {
        JSONObject seed = AppHost.seed();
        // With makes in the seed, sign-in lands on the vehicle type screen instead of the usual
        // first tab.
        seed.put("vehicleMakes", new JSONArray().put("Ford").put("Toyota"));
        Activity type = AppHost.signIn(seed);
        assertEquals(VehicleTypeActivity.class, type.getClass());
        Spinner makes = (Spinner) AppHost.find(type, "spinner_make");
        // Index 1 is Toyota here, which the stored value must contain afterwards.
        makes.setSelection(1);
        ((EditText) AppHost.find(type, "edit_text_model")).setText("Tacoma");
        AppHost.find(type, "button_next").performClick();
        AppHost.settle();

        // After posting, the next screen started is the launcher, so the launch goes on.
        assertEquals(LauncherActivity.class.getName(), AppHost.next().getComponent().getClassName());
        // Reads the raw preference. The empty default makes the contains checks fail if nothing
        // was stored.
        String stored = ((PreferenceStore) PreferenceStore.getInstance(type)).preferences.getString("keyVehicleType", "");
        assertTrue(stored, stored.contains("Toyota") && stored.contains("Tacoma"));
    }
}
