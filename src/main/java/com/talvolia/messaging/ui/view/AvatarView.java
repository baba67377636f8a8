/*
 * Draws a circular avatar that shows either a drawable resource or a remotely loaded image, with
 * an initials or generic placeholder while it loads, plus a small colored status dot when a status
 * is set. setAvatar, showPlaceholder and setUserAvatarDrawable each set the status field before
 * they change the image. onDraw reads that field on every draw to decide whether to paint the dot
 * and in which color. The initials drawable is created once in the constructor and reused by later
 * setAvatar calls, which only change its text.
 */
package com.talvolia.messaging.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import app.common.TypefaceCache;

import com.squareup.picasso.Picasso;

import util.StringUtils;

import gov.ca.dmv.testbuddy.R;

import widget.CircleImageBase;
import widget.InitialsDrawable;

public class AvatarView extends CircleImageBase {

    public enum OnlineStatus {
        UNDEFINED,
        ONLINE,
        OFFLINE
    }

    /**
     * Single shared initials drawable: setAvatar changes its text in place, so it always shows the
     * most recent initials passed in.
     */
    public InitialsDrawable placeholderDrawable;
    public int onlineColor;
    public int offlineColor;

    public Paint fillPaint;
    public Paint strokePaint;

    /**
     * Null until one of the setters runs. Null is not UNDEFINED, so before any setter onDraw still
     * paints a dot, in the offline color.
     */
    public OnlineStatus status;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface regular = TypefaceCache.getTypeface(getContext(), "fonts/Lato-Regular.ttf");
        // Starts with empty text; setAvatar fills in the real initials later.
        placeholderDrawable = new InitialsDrawable("", ContextCompat.getColor(getContext(), R.color.dark_gray), regular);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));


        setCircleBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        setImageDrawable(placeholderDrawable);

        onlineColor = ContextCompat.getColor(getContext(), R.color.green);
        offlineColor = ContextCompat.getColor(getContext(), R.color.gray);
    }

    public void showPlaceholder() {
        status = OnlineStatus.UNDEFINED;
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_avatars_placeholder));
    }

    public void setAvatar(String initials, String avatarUrl, boolean isOnline) {
        status = isOnline ? OnlineStatus.ONLINE : OnlineStatus.OFFLINE;
        Drawable placeholder = placeholderDrawable;
        // Only one- or two-character initials use the initials drawable. Null, empty or longer
        // strings fall back to the generic image, so "AB" shows initials but "ABC" shows the
        // generic avatar.
        if (!StringUtils.isEmpty(initials) && initials.length() <= 2) {
            placeholderDrawable.text = initials;
            placeholderDrawable.invalidateSelf();
        } else {
            placeholder = ContextCompat.getDrawable(getContext(), R.drawable.ic_avatar_placeholder);
            setImageDrawable(placeholder);
        }
        // Picasso shows the placeholder chosen above while loading: the initials, or the generic
        // image when the else branch ran.
        Picasso.get()
                .load(avatarUrl)
                .placeholder(placeholder)
                .into(this);
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (status != OnlineStatus.UNDEFINED) {

            fillPaint.setColor(status == OnlineStatus.ONLINE ? onlineColor : offlineColor);

            // Status dot sits on the circle's edge at the lower right (45 degrees)
            float halfWidth = getWidth() / 2f;
            // Worked example: a width of 100 gives halfWidth 50, cx = cy ≈ 50/1.41 + 50 ≈ 85.5 and
            // radius 10. The dot's centre then lies about 50 px from the middle, on the circle's
            // edge at 45 degrees.
            float cx = halfWidth / 1.41f + halfWidth;
            float cy = cx;
            float radius = halfWidth / 5f;
            canvas.drawCircle(cx, cy, radius, fillPaint);

            strokePaint.setStrokeWidth(4);
            // White ring 4 px wide, drawn 4 px outside the dot so it separates the dot from the
            // image; its radius is 14 in the example above.
            canvas.drawCircle(cx, cy, radius + 4, strokePaint);
        }
    }

    public void setUserAvatarDrawable(int resId) {
        // Clearing the status stops onDraw from painting a dot over fixed drawables such as the
        // bot icon.
        status = OnlineStatus.UNDEFINED;
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }
}
