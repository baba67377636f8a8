/*
 * Drawable that forwards drawing, alpha, color filter and bounds to a wrapped Drawable, and acts
 * as an empty drawable when that is null.
 */
package app.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {

  public final Drawable wrapped;

  public DrawableWrapper(Drawable wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  public void draw(Canvas canvas) {
    if (wrapped != null) {
      wrapped.draw(canvas);
    }
  }

  @Override
  public int getIntrinsicHeight() {
    // Reports the wrapped drawable's current bounds, not its intrinsic size. After setBounds(0, 0,
    // 40, 20) this gives 20, and before any bounds are set it gives 0.
    return wrapped != null ? wrapped.getBounds().height() : 0;
  }

  @Override
  public int getIntrinsicWidth() {
    return wrapped != null ? wrapped.getBounds().width() : 0;
  }

  @Override
  public int getOpacity() {
    // 0 is PixelFormat.UNKNOWN, returned when nothing is wrapped.
    return wrapped != null ? wrapped.getOpacity() : 0;
  }

  @Override
  public void setAlpha(int alpha) {
    if (wrapped != null) {
      wrapped.setAlpha(alpha);
    }
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // The super call keeps this drawable's own bounds in step with the wrapped one.
    super.setBounds(left, top, right, bottom);
    if (wrapped != null) {
      wrapped.setBounds(left, top, right, bottom);
    }
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    if (wrapped != null) {
      wrapped.setColorFilter(cf);
    }
  }
}
