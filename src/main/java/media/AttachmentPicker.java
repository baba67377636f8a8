/*
 * Starts an image-picking request from a host fragment and routes the result back by request code.
 * The host calls showPicker, then passes each onActivityResult to handleActivityResult, which
 * filters on the stored code and hands a non-null URI to the listener.
 */
package media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import gov.ca.dmv.testbuddy.R;

/**
 * Lets the user pick an image for an attachment from the device's gallery through the system
 * chooser; the host fragment forwards its activity result here and the listener gets the picked
 * content URI.
 */
public class AttachmentPicker {

    public interface Listener {
        public void onUriPicked(Uri uri);
    }

    public final Fragment fragment;
    public final int requestCode;
    public final Listener listener;

    public AttachmentPicker(Fragment fragment, int requestCode, Listener listener) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void showPicker(View anchor) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE limits the offer to content that can be opened as a stream through a
        // ContentResolver.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.choose_application)), requestCode);
        } catch (ActivityNotFoundException e) {
            // no gallery on this device: nothing to pick from
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, cancelled picks and empty results stop here, so the
        // host may forward every result without checking it first.
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri != null && listener != null) {
            listener.onUriPicked(uri);
        }
    }

    public void handlePermissionsResult(int requestCode, int[] grantResults) {
        // the system chooser needs no runtime permission
    }
}
