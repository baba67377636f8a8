/*
 * Holds one static helper that attaches a click listener to a view.
 */
package app.common;

import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    public static void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
