/*
 * Camera barcode scanner screen for reading a VIN. setupView limits the decorated barcode view to
 * Code 39 and QR codes, then builds a CaptureManager from the activity intent and the state
 * captured in onCreateView, and starts decoding. The lifecycle overrides forward resume, pause,
 * save and destroy to that manager whenever it exists.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import app.common.TypefaceCache;
import app.service.ServiceFactory;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import gov.ca.dmv.testbuddy.R;

import java.util.Arrays;
import java.util.List;

public class VinScannerFragment extends BaseFragment {
    public CaptureManager captureManager;
    public DecoratedBarcodeView barcodeView;
    /**
     * Assigned before delegating to super.onCreateView, so the restored bundle is in place when
     * the scanner is initialised.
     */
    public Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_vin_scanner;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {
        Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        barcodeView = view.findViewById(R.id.barcode_scanner);
        barcodeView.setTorchOff();
        barcodeView.setStatusText("");
        // Decoding is restricted to these two formats, so other barcode types are ignored.
        List<BarcodeFormat> barcodeFormat = Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(barcodeFormat));

        TextView textView = view.findViewById(R.id.tip_textview);
        textView.setTypeface(latoRegular);
        textView.setText(getResources().getString(R.string.scan_vin_tip));
        // Brings the tip in front of the camera preview so it is not hidden.
        textView.bringToFront();

        Activity activity = getActivity();
        // Without an activity, no manager is created, and every lifecycle forward below is skipped
        // by its null check.
        if (activity != null) {
            captureManager = new CaptureManager(activity, barcodeView);
            // Reads scan settings from the host activity's intent and restores any state that
            // onSaveInstanceState stored earlier.
            captureManager.initializeFromIntent(activity.getIntent(), savedState);
            captureManager.decode();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (captureManager != null) {
            // Resumes the scanner's camera preview when the fragment becomes visible again.
            captureManager.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (captureManager != null) {
            // Marks the manager destroyed, cancels its inactivity timer and drops its pending
            // messages.
            captureManager.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager add its own state to the bundle that reaches savedState on recreation.
        if (captureManager != null) captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the scanner along with the fragment, so the camera is not kept running in the
        // background.
        if (captureManager != null) captureManager.onPause();
    }
}
