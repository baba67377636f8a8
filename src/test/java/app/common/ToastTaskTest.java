/*
 * Checks that ToastTask shows nothing when given a null context, and otherwise shows its text as a
 * long toast.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastTaskTest {

    @Test
    public void showsTheMessageAndSkipsWithoutContext() {
        new ToastTask(null, "skipped").run();
        // ShadowToast records the toasts shown in this test; null here means the null-context task
        // showed none.
        assertNull(ShadowToast.getLatestToast());

        new ToastTask(RuntimeEnvironment.getApplication(), "Trip saved").run();
        assertEquals("Trip saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
