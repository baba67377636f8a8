/*
 * Turns an app-drawn Bitmap into the BitmapDescriptor that marker options take as an icon.
 */
package app.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Marker icons drawn by the app.
 */
public class MarkerIcons {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
