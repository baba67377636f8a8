/*
 * Inflates a layout holding a single TextView set in Lato Regular from TypefaceCache. Callers
 * change its message through setText.
 */
package com.talvolia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.TypefaceCache;

import gov.ca.dmv.testbuddy.R;

public class NoResultsView extends LinearLayout
{

    public View rootView;
    public TextView textView;

    public NoResultsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        rootView = inflate(context, R.layout.view_no_results, this);
        textView = rootView.findViewById(R.id.text_view);

        Typeface regular = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
        textView.setTypeface(regular);
    }

    /**
     * The text is passed straight to the TextView without any checks.
     */
    public void setText(String text)
    {
        textView.setText(text);
    }

}
