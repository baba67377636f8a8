/*
 * Reads an image from a content Uri, shrinks it so neither side exceeds 1280 pixels, and turns it
 * per the EXIF orientation. It then writes it to outputPath as a quality-90 JPEG and reports
 * success to the callback. onComplete does all the work on whichever thread calls it. A null
 * input, an IOException or an empty output file all report false.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageScaleTask implements BackgroundExecutor.Callback {

    public final Context context;
    public final Uri uri;
    public final String outputPath;
    public final ImageCallback.ResultListener callback;

    public ImageScaleTask(Context context, Uri uri, String outputPath, ImageCallback.ResultListener callback) {
        this.context = context;
        this.uri = uri;
        this.outputPath = outputPath;
        this.callback = callback;
    }

    /**
     * Returns a new bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onComplete() {
        boolean isSuccess = false;
        if (context != null && uri != null && outputPath != null) {
            try {
                // EXIF is read from its own stream, so the second stream below decodes the image
                // from its first byte.
                final ExifInterface exif = new ExifInterface(context.getContentResolver().openInputStream(uri));

                BitmapFactory.Options opts = new BitmapFactory.Options();

                InputStream input = context.getContentResolver().openInputStream(uri);

                // No inSampleSize is set, so the full image is decoded; opts.outWidth and
                // outHeight then hold its full size.
                final Bitmap source = BitmapFactory.decodeStream(input, null, opts);
                if (source == null) {
                    input.close();
                    throw new IOException("Unable to decode image");
                }

                final int MAX_PIXELS_TO_SHOW = (1280);
                final int width = opts.outWidth;
                final int height = opts.outHeight;

                int trueWidth;
                int trueHeight;

                if (width > MAX_PIXELS_TO_SHOW || height > MAX_PIXELS_TO_SHOW) {
                    // Landscape
                    if ((double) width / (double) MAX_PIXELS_TO_SHOW > (double) height / (double) MAX_PIXELS_TO_SHOW) {
                        trueWidth = MAX_PIXELS_TO_SHOW;
                        trueHeight = (int) Math.round((double) height / ((double) width / (double) MAX_PIXELS_TO_SHOW));
                    }
                    // Potrait
                    else {
                        trueHeight = MAX_PIXELS_TO_SHOW;
                        trueWidth = (int) Math.round((double) width / ((double) height / (double) MAX_PIXELS_TO_SHOW));
                    }
                } else {
                    trueWidth = width;
                    trueHeight = height;
                }

                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, trueWidth, trueHeight, true);

                Bitmap finalBitmap;
                // "Orientation" defaults to 1 when absent. Values 6, 3 and 8 map to 90, 180 and
                // 270 degree turns, and every other value is kept as decoded.
                int orientation = exif.getAttributeInt("Orientation", 1);
                switch (orientation) {
                    case 6:
                        finalBitmap = rotate(scaledBitmap, 90);
                        break;
                    case 3:
                        finalBitmap = rotate(scaledBitmap, 180);
                        break;
                    case 8:
                        finalBitmap = rotate(scaledBitmap, 270);
                        break;
                    default:
                        // not need to rotate
                        finalBitmap = scaledBitmap;
                        break;
                }

                FileOutputStream fos = new FileOutputStream(outputPath);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                input.close();
                fos.close();

                // In the default case finalBitmap is the same object as scaledBitmap.
                source.recycle();
                scaledBitmap.recycle();
                finalBitmap.recycle();

                File file = new File(outputPath);
                // Success is judged by the written file's existence and size, not by compress's
                // return value.
                if (file.exists() && file.length() > 0) {
                    isSuccess = true;
                }
            } catch (IOException e) {
            }
        }

        // The callback is called once per run, with false whenever the steps above did not
        // complete.
        if (callback != null) {
            callback.onResult(isSuccess);
        }
    }
}
