package h0;

import c5.o_2;

/**
 * Helper Runnable to dispatch error result back to callback.
 */
public class b_2 implements Runnable {
    public final o_2 b;
    public final int c;

    public b_2(c_2 parent, o_2 callback, int resultCode) {
        this.b = callback;
        this.c = resultCode;
    }

    @Override
    public void run() {
        // This uses the same cast as the success path; with no font callback, the error code is
        // dropped.
        c0.f_2.c_2 fontCallback = ((d0.e_2.a_2) this.b).b;
        if (fontCallback != null) {
            fontCallback.d(this.c);
        }
    }
}
