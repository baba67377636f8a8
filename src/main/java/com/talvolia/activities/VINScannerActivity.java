/*
 * Scans a VIN with the camera. onServicesReady puts the header and a VinScannerFragment on screen,
 * and the header gets a light icon only on devices with a camera flash. refreshContent flips the
 * torch state, swaps the icon and posts the change to the fragment. extractVin is a static helper
 * that pulls a 17-character VIN out of scanned text.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.pm.PackageManager;

import app.service.ServiceFactory;

import app.ui.callbacks.BaseTTActivity;

import app.ui.BarcodeTorchRunnable;
import app.ui.HeaderFragment;
import app.ui.VinScannerFragment;

import gov.ca.dmv.testbuddy.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/******************************************************************************
 * Scans a VIN with the camera. When the device has a flash, the header's
 * right button toggles it.
 ******************************************************************************/
public class VINScannerActivity extends BaseTTActivity {
    public HeaderFragment headerBar;
    public VinScannerFragment scannerFragment;
    /**
     * Torch state. It starts off and is changed only by refreshContent, on devices that have a
     * flash.
     */
    public boolean flashOn = false;

    /**
     * Searches the text (with spaces removed) for a run of 17 to 21 capitals and digits.
     * @param str scanned text
     * @return the last 17 characters of the run, or an empty string if there is none
     */
    public static String extractVin(String str) {
        String vin = "";
        // Spaces are dropped first, so a VIN that was read with gaps still forms one unbroken run.
        String padded = str.replace(" ", "");
        // Only uppercase letters and digits count, between word boundaries, and only the first run
        // that matches is used.
        Pattern pattern = Pattern.compile("\\b[A-Z0-9]{17,21}\\b");
        Matcher matcher = pattern.matcher(padded);
        if (matcher.find()) {
            String vinTested = matcher.group(0);
            int l = vinTested.length();
            // A longer run keeps its last 17 characters: for a 19-character run, l is 19 and
            // substring(2, 19) drops the first two.
            vin = vinTested.substring(l - 17, l);
        }
        return vin;
    }

    @Override
    public void onServicesReady(ServiceFactory services) {
        topLayout.removeAllViews();

        Context appContext = getApplicationContext();
        // The right-icon header appears only when the flash feature is present; otherwise the
        // header has just a back button.
        if (appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            headerBar = HeaderFragment.newInstanceWithRightIcon(getString(R.string.scan_a_vin), true, R.drawable.light_on);
        } else {
            headerBar = HeaderFragment.newInstanceWithBack(getString(R.string.scan_a_vin), true);
        }

        showInHeader(headerBar);

        middleLayout.removeAllViews();

        scannerFragment = new VinScannerFragment();
        commitFragment(middleLayout.getId(), scannerFragment, null);
    }

    @Override
    public void finishWithResult() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void refreshContent() {
        Context appContext = getApplicationContext();

        if (appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // On devices without a flash this block is skipped, so flashOn and the icon never
            // change.
            flashOn = !flashOn;

            // While the torch is on, the icon shows light_off, and while it is off it shows
            // light_on.
            int flashImage = flashOn ? R.drawable.light_off : R.drawable.light_on;

            headerBar.setRightButtonIcon(flashImage);

            // The torch change runs through the fragment's runOnUi, with the new state passed in.
            scannerFragment.runOnUi(new BarcodeTorchRunnable(scannerFragment, flashOn));
        }
    }
}
