/*
 * Resolves a font request to a typeface synchronously. Method a first checks a 16-entry LRU cache
 * keyed by caller id. On a miss it asks the font provider through FontsContractCompat.fetchFonts
 * and folds the provider and per-font statuses into one result code. Only a fully successful load
 * builds a typeface, which is cached and returned with code 0; every failure returns a code and no
 * typeface. The static block also prepares the single-thread background executor b.
 */
package app.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads fonts from a font provider and caches the resulting typefaces.
 */
public class FontRequestWorker {
    /**
     * Typefaces are cached by callerId alone, so the same id with a different style or request
     * returns the first cached typeface.
     */
    public static final LruCache<String, Typeface> a = new LruCache<>(16);
    public static final ExecutorService b;
    public static final Object c;
    public static final SimpleArrayMap<String, ArrayList<Consumer<TypefaceResult>>> d;

    static {
        // The wrapper lowers the priority inside the new thread, because the one-argument
        // setThreadPriority applies to the calling thread.
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                // Named "fonts-androidx", at background priority (10).
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(10);
                        r.run();
                    }
                }, "fonts-androidx");
            }
        };
        // With core size 0, maximum size 1 and an unbounded queue, tasks run one at a time on a
        // single thread that ends after 10 seconds idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), threadFactory);
        // allowCoreThreadTimeOut(true) requires a positive keep-alive, which the 10000 ms
        // satisfies.
        executor.allowCoreThreadTimeOut(true);
        b = executor;
        c = new Object();
        d = new SimpleArrayMap<>();
    }

    /**
     * A cache miss blocks the caller for the provider query and font loading. A cache hit returns
     * at once without looking at request or style.
     */
    public static TypefaceResult a(
            String callerId,
            Context context,
            FontRequest request,
            int style
    ) {
        // Try to get the cached Typeface for the provided request.
        Typeface cachedTypeface = a.get(callerId);
        if (cachedTypeface != null) {
            return new TypefaceResult(cachedTypeface);
        }

        // Fetch the font in the foreground in order to wait on the result.
        FontsContractCompat.FontFamilyResult fontFamilyResult;
        try {
            // The null argument means the fetch cannot be cancelled; a missing provider package
            // throws NameNotFoundException, which becomes code -1.
            fontFamilyResult = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            // Return with the failure result.
            return new TypefaceResult(-1);
        }

        // Convert the font provider result to a result code.
        int resultCode;
        // Provider status 0 goes on to check the fonts, status 1 becomes -2, and any other status
        // becomes -3.
        if (fontFamilyResult.getStatusCode() == 0) {
            FontsContractCompat.FontInfo[] loadedFonts = fontFamilyResult.getFonts();
            // A successful provider answer with no fonts still fails, with code 1.
            if (loadedFonts == null || loadedFonts.length == 0) {
                resultCode = 1;
            } else {
                resultCode = 0;
                for (FontsContractCompat.FontInfo font : loadedFonts) {
                    // The first font with a nonzero code decides the result. Negative codes
                    // collapse to -3 and positive ones pass through, e.g. 5 stays 5.
                    if (font.getResultCode() != 0) {
                        resultCode = font.getResultCode() < 0 ? -3 : font.getResultCode();
                        break;
                    }
                }
            }
        } else if (fontFamilyResult.getStatusCode() == 1) {
            resultCode = -2;
        } else {
            resultCode = -3;
        }
        // For example, status 0 with fonts whose codes are 0, 0 and 3 leaves 3 here and returns
        // without creating a typeface.
        if (resultCode != 0) {
            // Return with the failure result.
            return new TypefaceResult(resultCode);
        }

        // Create a Typeface from all loaded fonts.
        FontsContractCompat.FontInfo[] fonts = fontFamilyResult.getFonts();
        // On this path getFonts holds at least one font, and every font has code 0.
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, fonts, style);
        // A null typeface is reported as -3 and nothing is cached, so the next call tries the
        // provider again.
        if (typeface != null) {
            // Cache the loaded Typeface.
            a.put(callerId, typeface);
            // Return with the successful result.
            return new TypefaceResult(typeface);
        }
        // Return with the failure result.
        return new TypefaceResult(-3);
    }

    /**
     * Holds either a typeface with code 0 or a null typeface with a failure code.
     */
    public static final class TypefaceResult {
        /**
         * a is the typeface and b the result code; CallbackWithHandler treats b == 0 as success.
         */
        public final Typeface a;
        public final int b;

        @SuppressLint("WrongConstant")
        public TypefaceResult(Typeface typeface) {
            this.a = typeface;
            this.b = 0;
        }

        /**
         * Used for every failure, such as -1 for a missing provider package, -2 for provider
         * status 1, and -3 for other statuses, a null typeface or negative font codes.
         */
        public TypefaceResult(int resultCode) {
            this.a = null;
            this.b = resultCode;
        }
    }


}
