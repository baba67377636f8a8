/*
 * Checks that ErrorDialogs picks the form by context: on the application context showError shows a
 * toast with the something_went_wrong text and no dialog, and on an activity show puts up a
 * dialog.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gov.ca.dmv.testbuddy.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorDialogsTest {

    @Test
    public void activityGetsADialogAndOtherContextsAToast() {
        Application app = RuntimeEnvironment.getApplication();
        ErrorDialogs.showError(app);
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // AppCompat dialogs need an AppCompat theme on their activity, so the app theme is set
        // before showing.
        activity.setTheme(R.style.AppTheme);
        ErrorDialogs.show(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
