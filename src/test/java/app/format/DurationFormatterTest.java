/*
 * Checks DurationFormatter's elapsed-time text and its validation of field text for each InputType
 * class.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DurationFormatterTest {

    @Test
    public void formatsMillisecondsAsElapsedTime() {
        Application app = RuntimeEnvironment.getApplication();
        // 1,800,000 ms is 30 minutes, shown as m:ss with no hour part. 3,909,000 ms is 1 h 5 min 9
        // s, shown as h:mm:ss.
        assertEquals("30:00", DurationFormatter.formatDuration(app, 1_800_000L));
        assertEquals("1:05:09", DurationFormatter.format(app, 3_909_000L));
    }

    @Test
    public void checksEachFieldKind() {
        // Text fields need at least one non-whitespace character, and null fails.
        assertFalse(DurationFormatter.isValid("   ", InputType.TYPE_CLASS_TEXT));
        assertTrue(DurationFormatter.isValid("Odometer", InputType.TYPE_CLASS_TEXT));
        assertFalse(DurationFormatter.isValid(null, InputType.TYPE_CLASS_TEXT));

        assertTrue(DurationFormatter.isValid("12", InputType.TYPE_CLASS_NUMBER));
        assertFalse(DurationFormatter.isValid("12a", InputType.TYPE_CLASS_NUMBER));

        // Phone fields accept digits with spaces, brackets and dashes, but not letters.
        assertTrue(DurationFormatter.isValid("(555) 010-2030", InputType.TYPE_CLASS_PHONE));
        assertFalse(DurationFormatter.isValid("call me", InputType.TYPE_CLASS_PHONE));
    }
}
