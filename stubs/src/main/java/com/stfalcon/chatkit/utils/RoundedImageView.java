// Stand-in for ChatKit's com.stfalcon.chatkit.utils.RoundedImageView, written from the app's callers.
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose four corners are rounded by the given radii. */
public class RoundedImageView extends ImageView {
    private final float[] radii = new float[8];
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Each argument is a dimension resource id for that corner's radius, or 0 for a square corner. */
    public void setCorners(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        int[] ids = {leftTop, rightTop, rightBottom, leftBottom};
        for (int i = 0; i < ids.length; i++) {
            float radius = ids[i] == 0 ? 0f : getResources().getDimension(ids[i]);
            radii[2 * i] = radius;
            radii[2 * i + 1] = radius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
