/*
 * Starts LaunchErrorActivity directly, with and without the ErrorDescKey extra, and checks the
 * error code it shows. It also checks the relaunch button, which must start LauncherActivity and
 * finish the error screen.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gov.ca.dmv.testbuddy.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchErrorActivityTest {

    @Test
    public void showsTheErrorCodeAndRelaunches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchErrorActivity.class)
                .putExtra("ErrorDescKey", "1-7");
        LaunchErrorActivity activity = Robolectric.buildActivity(LaunchErrorActivity.class, intent).setup().get();

        // The description is wrapped in parentheses: the extra "1-7" becomes "(1-7)".
        assertEquals("(1-7)", ((TextView) activity.findViewById(R.id.text_view_error_code)).getText().toString());

        activity.findViewById(R.id.lauch_button).performClick();
        // getNextStartedActivity reads the Intent recorded by the click, so it must come after
        // performClick.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutADescriptionShowsAQuestionMark() {
        // No Intent is given, so the extra is missing and the code is shown as a question mark.
        LaunchErrorActivity activity = Robolectric.buildActivity(LaunchErrorActivity.class).setup().get();
        assertEquals("(?)", ((TextView) activity.findViewById(R.id.text_view_error_code)).getText().toString());
    }
}
