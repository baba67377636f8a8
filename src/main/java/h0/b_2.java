package h0;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Helper Runnable to dispatch error result back to callback.
 */
public class b_2 implements Runnable {
    public final FontRequestCallback b;
    public final int c;

    public b_2(c_2 parent, FontRequestCallback callback, int resultCode) {
        this.b = callback;
        this.c = resultCode;
    }

    @Override
    public void run() {
        this.b.onTypefaceRequestFailed(this.c);
    }
}
