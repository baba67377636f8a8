package h0;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads fonts from a font provider and caches the resulting typefaces.
 */
public class j_2 {
    /**
     * Typefaces are cached by callerId alone, so the same id with a different style or request
     * returns the first cached typeface.
     */
    public static final p.e_2<String, Typeface> a = new p.e_2<>(16);
    public static final ExecutorService b;
    public static final Object c;
    public static final p.g_2<String, ArrayList<j0.a_2<a_2>>> d;

    static {
        m_2 threadFactory = new m_2("fonts-androidx", 10);
        // With core size 0, maximum size 1 and an unbounded queue, tasks run one at a time on a
        // single thread that ends after 10 seconds idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        b = executor;
        c = new Object();
        d = new p.g_2<>();
    }

    public static a_2 a(
            String callerId,
            Context context,
            e_2 request,
            int style
    ) {
        // Try to get the cached Typeface for the provided request.
        Typeface cachedTypeface = a.b(callerId);
        if (cachedTypeface != null) {
            return new a_2(cachedTypeface);
        }

        // Fetch the font in the foreground in order to wait on the result.
        k_2 fontFamilyResult;
        try {
            fontFamilyResult = d_2.a(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            // Return with the failure result.
            return new a_2(-1);
        }

        // Convert the font provider result to a result code.
        int resultCode;
        // Provider status 0 goes on to check the fonts, status 1 becomes -2, and any other status
        // becomes -3.
        if (fontFamilyResult.a == 0) {
            l_2[] loadedFonts = fontFamilyResult.b;
            // A successful provider answer with no fonts still fails, with code 1.
            if (loadedFonts == null || loadedFonts.length == 0) {
                resultCode = 1;
            } else {
                resultCode = 0;
                for (l_2 font : loadedFonts) {
                    // The first font with a nonzero code decides the result. Negative codes
                    // collapse to -3 and positive ones pass through, e.g. 5 stays 5.
                    if (font.e != 0) {
                        resultCode = font.e < 0 ? -3 : font.e;
                        break;
                    }
                }
            }
        } else if (fontFamilyResult.a == 1) {
            resultCode = -2;
        } else {
            resultCode = -3;
        }
        if (resultCode != 0) {
            // Return with the failure result.
            return new a_2(resultCode);
        }

        // Create a Typeface from all loaded fonts.
        l_2[] fonts = fontFamilyResult.b;
        Typeface typeface = d0.e_2.a.b(context, null, fonts, style);
        // A null typeface is reported as -3 and nothing is cached, so the next call tries the
        // provider again.
        if (typeface != null) {
            // Cache the loaded Typeface.
            a.c(callerId, typeface);
            // Return with the successful result.
            return new a_2(typeface);
        }
        // Return with the failure result.
        return new a_2(-3);
    }

    /**
     * Holds either a typeface with code 0 or a null typeface with a failure code.
     */
    public static final class a_2 {
        public final Typeface a;
        public final int b;

        @SuppressLint("WrongConstant")
        public a_2(Typeface typeface) {
            this.a = typeface;
            this.b = 0;
        }

        public a_2(int resultCode) {
            this.a = null;
            this.b = resultCode;
        }
    }


}
