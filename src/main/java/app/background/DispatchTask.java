package app.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.talvolia.activities.LauncherActivity;
import com.journeyapps.barcodescanner.b_2$a;
import com.mivaren.context.Diag;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import app.ui.LoginFragment;
import screens.SignUpRequestCallback;

import app.common.Dialogs;

import api.ApiError;

import barcode.FrameData;
import barcode.ImageBuffer;
import barcode.ScanResult;

import decoding.MetadataType;

// Deferred work; kind selects which target and payload types apply.
public final class DispatchTask
        implements Runnable {
    /**
     * Selects the branch in run(): 0, 1 and 2 are fixed cases, and every other value falls through
     * to the scan-result branch.
     */
    public final int kind;
    /**
     * Its type depends on kind. A target that doesn't match kind fails with ClassCastException
     * when run() casts it.
     */
    public final Object target;
    public final Object payload;

    public DispatchTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        String string = null;
        switch (this.kind) {
            case 0: {
                QueryObserver queryObserver = (QueryObserver) this.target;
                String sql = (String) this.payload;
                // The query is reported with an empty argument list, so the SQL text carries no
                // bound values here.
                queryObserver.tracker.onQuery(sql, Collections.emptyList());
                return;
            }
            case 1: {
                LoginFragment loginFragment = (LoginFragment) this.target;
                WeakReference activityReference = (WeakReference) this.payload;
                int n = LoginFragment.NO_ERROR;
                loginFragment.dismissProgressDialog();
                // get() returns null once the activity has been collected. instanceof is then
                // false, and nothing is started or finished.
                Activity activity = (FragmentActivity) activityReference.get();
                if (activity instanceof BaseTTActivity) {
                    Intent intent = new Intent(activity, LauncherActivity.class);
                    // 67108864 and 536870912 are FLAG_ACTIVITY_CLEAR_TOP and
                    // FLAG_ACTIVITY_SINGLE_TOP. An existing launcher instance is reused, and the
                    // activities above it are finished.
                    intent.addFlags(67108864);
                    intent.addFlags(536870912);
                    activity.startActivity(intent);
                    // The same "stay" animation is used for enter and exit, so the switch shows no
                    // slide.
                    activity.overridePendingTransition(R.anim.stay, R.anim.stay);
                    activity.finish();
                }
                return;
            }
            case 2: {
                SignUpRequestCallback requestCallback = (SignUpRequestCallback) this.target;
                ApiError apiError = (ApiError) this.payload;
                // The progress dialog is dismissed before the detach check, so it closes even when
                // no activity is left.
                requestCallback.this$1.this$0.dismissProgressDialog();
                Context activity = requestCallback.this$1.this$0.getActivity();
                // getActivity() is null once the fragment is detached. In that case neither the
                // log line nor the error dialog appears.
                if (activity != null) {
                    Diag.e("TTSignUpFragment", "register error: " + apiError.toString());
                    Dialogs.showMessageDialog(activity, "", apiError.getErrorMessage(),
                            activity.getResources().getString(R.string.ok), null);
                }
                return;
            }
            default: {
                b_2$a scanCallback = (b_2$a) this.target;
                ScanResult scanResult = (ScanResult) this.payload;
                com.journeyapps.barcodescanner.b_2 captureHolder = scanCallback.this$0;
                boolean returnImage = captureHolder.d;
                int segmentIndex = 0;
                // When captureHolder.d is false, no image file is written and the result carries
                // no image path.
                if (returnImage) {
                    FrameData frameData = scanResult.sourceData;
                    Objects.requireNonNull(frameData);
                    ImageBuffer imageBuffer = frameData.image;
                    Rect rect = new Rect(0, 0, imageBuffer.width, imageBuffer.height);
                    YuvImage yuvImage = new YuvImage(imageBuffer.data, frameData.imageFormat, imageBuffer.width,
                            imageBuffer.height, null);
                    ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                    // Quality 90 is used only for this intermediate JPEG, which is decoded
                    // straight back into a bitmap.
                    yuvImage.compressToJpeg(rect, 90, jpegStream);
                    byte[] jpegBytes = jpegStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves each side. A 1280x720 frame decodes to 640x360, a
                    // quarter of the pixels.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
                    // Rotation is applied after downsampling. A 90 degree turn of 640x360 yields
                    // 360x640.
                    if (frameData.rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(frameData.rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    try {
                        // createTempFile picks a unique name, so repeated scans don't overwrite
                        // earlier images.
                        File file = File.createTempFile("barcodeimage", ".jpg", captureHolder.a.getCacheDir());
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        string = file.getAbsolutePath();
                    }
                    catch (IOException iOException) {
                        // On failure the path stays null. The scan result is still returned, just
                        // without SCAN_RESULT_IMAGE_PATH.
                        Log.w("b", "Unable to create temporary file and store bitmap! " + iOException);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                // 524288 is FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET.
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", scanResult.result.text);
                intent.putExtra("SCAN_RESULT_FORMAT", scanResult.result.format.toString());
                byte[] rawBytes = scanResult.result.rawBytes;
                // An empty raw byte array is treated like null and left out.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map metadata = scanResult.result.metadata;
                if (metadata != null) {
                    MetadataType extensionKey = MetadataType.UPC_EAN_EXTENSION;
                    if (metadata.containsKey(extensionKey)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(extensionKey).toString());
                    }
                    Number orientation = (Number) metadata.get(MetadataType.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String errorCorrectionLevel = (String) metadata.get(MetadataType.ERROR_CORRECTION_LEVEL);
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                    }
                    Iterable segments = (Iterable) metadata.get(MetadataType.BYTE_SEGMENTS);
                    if (segments != null) {
                        // Segments become numbered extras starting at 0, so three segments give
                        // _0, _1 and _2. No count extra is written.
                        for (byte[] segment : (Iterable<byte[]>) segments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + segmentIndex, segment);
                            segmentIndex++;
                        }
                    }
                }
                if (string != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", string);
                }
                // -1 is Activity.RESULT_OK.
                captureHolder.a.setResult(-1, intent);
                captureHolder.a();
                return;
            }
        }
    }
}
