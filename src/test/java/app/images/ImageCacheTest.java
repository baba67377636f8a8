/*
 * Checks that a bitmap put into ImageCache and committed is written to its disk cache. A second
 * cache on the same directory must be able to read it back, and it must be gone once removed from
 * disk.
 */
package app.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCacheTest {

    @Test
    public void committedBitmapsOutliveTheMemoryCacheUntilRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageCache.Params params = new ImageCache.Params(app, "theme/images");
        params.diskCacheEnabled = true;
        params.compressFormat = Bitmap.CompressFormat.PNG;
        // PNG at quality 100 is lossless, so the bitmap reads back at its stored 4 by 3 size.
        params.compressQuality = 100;
        ImageCache cache = new ImageCache(params);

        cache.put("https://service.example/logo.png",
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        cache.commit();

        // A second cache on the same directory has nothing in memory, so this reads the file.
        ImageCache reopened = new ImageCache(params);
        Bitmap bitmap = reopened.getBitmap("https://service.example/logo.png");
        assertNotNull(bitmap);
        assertEquals(4, bitmap.getWidth());

        // The disk cache is keyed by ImageCacheEditor.hashKey of the URL, not by the URL itself.
        reopened.diskCache.remove(ImageCacheEditor.hashKey("https://service.example/logo.png"));
        // A new cache again starts with empty memory, so null here shows the file itself is gone.
        assertNull(new ImageCache(params).getBitmap("https://service.example/logo.png"));
    }
}
