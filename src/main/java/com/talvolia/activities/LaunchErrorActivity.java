/*
 * Shows a launch error screen with the branded logo, Lato text and the error description from the
 * intent, plus a button that returns to LauncherActivity. As a plain Activity, it gets branding
 * straight from ServiceFactory but still applies the shared edge-to-edge setup.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.callbacks.BaseTTActivity;

import app.common.TypefaceCache;

import gov.ca.dmv.testbuddy.R;

import app.service.ServiceFactory;
import app.service.ThemeApplier;

public class LaunchErrorActivity extends Activity {

    public ThemeApplier branding;

    /**
     * Looks up service 29 on the first call and caches it in branding, so later calls reuse the
     * same ThemeApplier.
     */
    public final ThemeApplier getBranding() {
        if (branding == null) {
            branding = (ThemeApplier) ServiceFactory.getInstance(getApplicationContext()).getService(29);
        }
        return branding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_error_layout);
        BaseTTActivity.applyEdgeToEdge(getWindow(), findViewById(R.id.root_layout),
                findViewById(R.id.activity_status_bar));
        ImageView logo = findViewById(R.id.logo);
        logo.setImageDrawable(getBranding().logo);
        Typeface lato_regular = TypefaceCache
                .getTypeface(this, "fonts/Lato-Regular.ttf");
        TextView errorTextView = findViewById(R.id.text_view_error_text);
        errorTextView.setTypeface(lato_regular);
        Bundle b = getIntent().getExtras();
        String errorDesc = b == null ? null : b.getString("ErrorDescKey");
        TextView errorCodeTextView = findViewById(R.id.text_view_error_code);
        errorCodeTextView.setTypeface(lato_regular);
        // The description is shown in parentheses, so "E12" becomes "(E12)"; no extras, a missing
        // key or an empty string all show "(?)".
        errorCodeTextView.setText(errorDesc != null && !errorDesc.isEmpty() ? "(" + errorDesc + ")" : "(?)");
        Button launchbutton = findViewById(R.id.lauch_button);
        launchbutton.setTypeface(lato_regular);
        getBranding().styleLandingButton(launchbutton);
        launchbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bring an existing launcher back to the top instead of stacking a new one
                Intent lauchIntent = new Intent(LaunchErrorActivity.this, LauncherActivity.class);
                lauchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(lauchIntent);
                // Both transitions use the stay animation so the switch does not slide, and finish
                // removes this error screen.
                overridePendingTransition(R.anim.stay, R.anim.stay);
                finish();
            }
        });
    }
}
