/*
 * Loads config.properties once into a shared Properties and reads string and boolean settings from
 * it.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;

import gov.ca.dmv.testbuddy.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings from res/raw/config.properties, once per process.
 */
public class ConfigReader {

  /**
   * Null until the first read; later reads reuse the same object.
   */
  public static Properties properties;

  /**
   * A missing or unreadable file gives no settings, so every read falls back to its default.
   */
  public static synchronized Properties getProperties(Context context) {
    if (properties == null) {
      Properties loaded = new Properties();
      // The resource stream closes whether or not loading succeeds.
      try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
        loaded.load(in);
      } catch (IOException | Resources.NotFoundException e) {
        // No settings.
      }
      // Set even after a failure, so a failed load is never retried.
      properties = loaded;
    }
    return properties;
  }

  /**
   * Null when the key is not set.
   */
  public static String getString(Context context, String key) {
    return getProperties(context).getProperty(key);
  }

  /**
   * Another name for getString.
   */
  public static String readString(Context context, String key) {
    return getString(context, key);
  }

  /**
   * Only "true", in any letter case, reads as true; a key that is not set gives defaultValue.
   */
  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    String value = getString(context, key);
    // The value is trimmed first, so " TRUE " reads as true and "yes" as false.
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }
}
