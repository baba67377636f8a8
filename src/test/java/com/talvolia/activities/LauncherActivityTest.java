/*
 * Builds LauncherActivity under Robolectric, where Play services are not available, and checks
 * that startup halts at the error dialog without starting or finishing anything.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Without Play services on the device the launcher shows Google's error dialog and goes no
     * further: no login, no engine, no next screen.
     */
    @Test
    public void withoutPlayServicesTheStartStopsAtTheErrorDialog() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must exist and be showing; a started activity, or the launcher finishing,
        // would mean startup went past the check.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
