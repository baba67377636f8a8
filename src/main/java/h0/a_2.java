package h0;

import android.graphics.Typeface;

import c5.o_2;

/**
 * Helper Runnable to dispatch loaded [Typeface] object result back to callback.
 */
public class a_2 implements Runnable {
    public final o_2 b;
    public final Typeface c;

    public a_2(c_2 parent, o_2 callback, Typeface typeface) {
        this.b = callback;
        this.c = typeface;
    }

    @Override
    public void run() {
        // The callback must be a d0.e_2.a_2; a null font callback drops the typeface without
        // notice.
        c0.f_2.c_2 fontCallback = ((d0.e_2.a_2) this.b).b;
        if (fontCallback != null) {
            fontCallback.e(this.c);
        }
    }
}
