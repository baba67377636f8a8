/*
 * Paints a filled circle with backgroundPaint, then clips the canvas to the same circle. As a
 * result, the image drawn by AppCompatImageView lands only inside it.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view drawn inside a circle, over a filled circle of the background colour.
 */
public class CircleImageBase extends AppCompatImageView {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public CircleImageBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Colour 0 is fully transparent, so no background disc shows until
        // setCircleBackgroundColor is called.
        backgroundPaint.setColor(0);
    }

    public void setCircleBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits the shorter side: a 200 by 120 view gives radius 60 centred at (100,
        // 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restoreToCount keep the circular clip from affecting anything drawn after this
        // view.
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
