/*
 * Checks ConfigReader and AppConfig against the configuration file shipped with the app, run under
 * Robolectric. It also checks that keys the file lacks give the caller's default, or null for
 * strings.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigReaderTest {

    @After
    public void tearDown() {
        // properties is a static cache; clearing it keeps a loaded configuration from carrying
        // over into the next test.
        ConfigReader.properties = null;
    }

    @Test
    public void readsTheShippedConfigAndFallsBackToDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, so this test reads the file itself rather than values cached by an
        // earlier test.
        ConfigReader.properties = null;

        assertTrue(AppConfig.isInitialized(app));
        assertTrue(ConfigReader.getBoolean(app, "login.signup.enable", false));
        assertEquals("support@service.example", ConfigReader.getString(app, "support.email"));
        assertEquals(AppConfig.Environment.REL, AppConfig.getEnvironment(app));
        assertEquals(AppConfig.ScoreType.SCORE_MIVAREN, AppConfig.getScoreType(app));

        // Keys the file does not set give the caller's default.
        assertNull(ConfigReader.getString(app, "com.github.token"));
        assertTrue(ConfigReader.getBoolean(app, "no.such.switch", true));
        assertFalse(ConfigReader.getBoolean(app, "no.such.switch", false));
    }
}
