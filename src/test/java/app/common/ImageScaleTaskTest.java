/*
 * Feeds ImageScaleTask JPEGs generated in memory through Robolectric's content resolver. It then
 * checks the pixel size of the file the task writes and the boolean the task reports to its
 * callback.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** C9: the attachment scaling rules beside the landscape photo of JobDetailJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class ImageScaleTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects each task's success flag in call order; JUnit makes a new test instance per test,
     * so each test starts with an empty list.
     */
    private final List<Boolean> results = new ArrayList<>();

    private String scale(int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/" + width + "x" + height);
        // The shadow resolver answers openInputStream for this uri with a new stream over the same
        // JPEG bytes on each call.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        String out = new File(context.getCacheDir(), width + "x" + height + ".jpg").getPath();
        // onComplete is called directly on the test thread, and the output file is read as soon as
        // it returns.
        new ImageScaleTask(context, uri, out, results::add).onComplete();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out, size);
        return size.outWidth + "x" + size.outHeight;
    }

    @Test
    public void portraitAndSquareFitTheHeightSmallImagesKeepTheirSize() throws Exception {
        // The long side is scaled down to 1280 and the ratio kept: 1000x3000 becomes 1280 high and
        // 1000*1280/3000 ≈ 427 wide. 800x600 is already under 1280 and keeps its size.
        assertEquals("427x1280", scale(1000, 3000));
        assertEquals("1280x1280", scale(2000, 2000));
        assertEquals("800x600", scale(800, 600));
        assertEquals("[true, true, true]", results.toString());
    }

    @Test
    public void anUnreadableImageReportsFailure() {
        new ImageScaleTask(context, Uri.parse("content://media/external/images/media/missing"),
                new File(context.getCacheDir(), "missing.jpg").getPath(), results::add).onComplete();
        assertEquals("[false]", results.toString());
    }
}
