/*
 * Ties one fragment to the attachment flow. show offers the two choices. pickImage sends the
 * picker result back to the fragment, and requestLocation either asks for permission or reports
 * the newest last known position. The fragment must forward onActivityResult and
 * onRequestPermissionsResult, which match on the shared requestCode and resume the flow.
 */
package attachments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import gov.ca.dmv.testbuddy.R;

/**
 * The chat's attachment picker: an image from the gallery, or the device's current position. The
 * host fragment forwards its activity and permission results here.
 */
public class AttachmentHelper {

    /** Receives the picked image or the resolved position. */
    public abstract static class Callback {
        /**
         * Every hook is empty by default, so a caller overrides only what it needs.
         */
        public void onImagePicked(Uri uri) {
        }

        public void onLocationRequested() {
        }

        public void onLocationResolved(Location location, String message) {
        }
    }

    public final Fragment fragment;
    /**
     * One code serves both the picker result and the permission request. The two forwarding
     * methods compare against it.
     */
    public final int requestCode;
    public final Callback callback;

    public AttachmentHelper(Fragment fragment, int requestCode, Callback callback) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    /** Asks what to attach: an image or the current position. */
    public void show() {
        Context context = fragment.getContext();
        // A fragment without a context shows nothing.
        if (context == null) {
            return;
        }
        CharSequence[] items = {
                fragment.getText(R.string.Attachments),
                fragment.getText(R.string.Your_Location)
        };
        new AlertDialog.Builder(context)
                .setTitle(R.string.AddAttachment)
                .setItems(items, (dialog, which) -> {
                    // which is the tapped row's index: 0 picks an image, and any other row asks
                    // for the location.
                    if (which == 0) {
                        pickImage();
                    } else {
                        requestLocation();
                    }
                })
                .show();
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // The chooser lists apps that handle image content. The result returns to the
            // fragment, which must pass it to onActivityResult here.
            fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.choose_application)), requestCode);
        } catch (ActivityNotFoundException e) {
            // no gallery on this device: nothing to pick from
        }
    }

    /** Resolves the last known position, asking for the location permission first when needed. */
    public void requestLocation() {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns without resolving. If the user grants, onRequestPermissionsResult calls
            // requestLocation again, which then passes this check.
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return;
        }
        // The caller is told before the lookup starts.
        callback.onLocationRequested();
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and the most recent fix by time wins. For example,
            // a network fix from a minute ago beats a GPS fix from an hour ago.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from the lookup reports no position at all, not a partial best.
            best = null;
        }
        // The message is always null here. A null location means no provider had a fix.
        callback.onLocationResolved(best, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled picks and missing data are ignored.
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri != null) {
            callback.onImagePicked(uri);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Only the first result is checked, since one permission is asked for. A denial does
        // nothing.
        if (requestCode == this.requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }
}
