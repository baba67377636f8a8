/*
 * A Drawable that paints its text centred both ways in its bounds, with the text size derived from
 * the bounds height. Alpha and colour filter go to its single Paint, and empty or null text draws
 * nothing.
 */
package widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Draws a user's initials centred in its bounds, in the given colour and typeface.
 */
public class InitialsDrawable extends Drawable {
    public String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InitialsDrawable(String text, int color, Typeface typeface) {
        this.text = text;
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        paint.setTextSize(bounds.height() * 0.4f);
        // ascent is negative and descent positive, so half their sum is the offset from the
        // baseline to the middle of the glyphs. Subtracting it from the centre puts the text's
        // middle on the centre line. For example, bounds 100 px high give a text size of 40.
        float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
