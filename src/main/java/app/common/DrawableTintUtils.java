/*
 * Returns tinted drawables through DrawableCompat, either with one color or with a ColorStateList
 * for state-dependent colors.
 */
package app.common;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class DrawableTintUtils {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate gives the drawable its own state, so the tint does not spread to other drawables
        // sharing the same resource state. Callers must use the returned wrapper.
        Drawable wrapped = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable.mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable tintDrawableWithList(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable.mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }
}
