package app.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import gov.ca.dmv.testbuddy.R;

import java.util.Locale;

import prefs.PreferenceStore;

public class AppConfig {

  public enum Region {
    US,
    EU
  }

  public enum ScoreType {
    SCORE_MIVAREN,
    SCORE_ACCUSCORE,
    SCORE_LAFARGE
  }

  public enum Environment {
    DEV,
    STG,
    REL
  }

  /**
   * A missing or unrecognized target, including a different letter case, falls back to REL.
   */
  public static Environment getEnvironment(Context context) {
    String target = ConfigReader.getString(context, "com.tourmalinelabs.target");
    if (target == null) {
      target = "";
    }
    switch (target) {
      case "DEV":
        return Environment.DEV;
      case "STG":
        return Environment.STG;
      default:
        return Environment.REL;
    }
  }

  public static String getApiKey(Context context) {
    return ConfigReader.getString(context, "com.tourmalinelabs.api_key");
  }

  /**
   * A non-empty stored preference takes priority over the config value. The result may be null
   * when neither is set.
   */
  public static String getGitHubToken(Context context) {
    PreferenceStore store = (PreferenceStore) PreferenceStore.get(context);
    String token = store.preferences.getString("keyGitHubToken", null);
    if (token == null || token.isEmpty()) {
      token = ConfigReader.getString(context, "com.github.token");
    }
    return token;
  }

  /**
   * Falls back to the device language when the locale string resource is missing.
   */
  public static String getLocale(Context context) {
    try {
      String locale = context.getResources().getString(R.string.locale);
      return locale;
    } catch (Resources.NotFoundException e) {
      return Locale.getDefault().getLanguage();
    }
  }

  public static boolean isActivityRecognitionBypassed(Context context) {
    return ConfigReader.getBoolean(context, "activity.recognition.permission.bypass", false);
  }

  public static boolean isDataCollectorEnabled(Context context) {
    return ConfigReader.getBoolean(context, "app.datacollector.enable", false);
  }

  public static boolean isDebugEnabled(Context context) {
    return ConfigReader.getBoolean(context, "debug.enable", false);
  }

  /**
   * This flag and the rooted-device allowance default to true. The other flags default to false when
   * the key is absent.
   */
  public static boolean isPublicDeployment(Context context) {
    return ConfigReader.getBoolean(context, "public.deployment.enable", true);
  }

  public static boolean isRootedDeviceAllowed(Context context) {
    return ConfigReader.getBoolean(context, "device.rooted.enable", true);
  }

  /**
   * Only the exact lowercase values "lafarge" and "accuscore" change the result. Anything else
   * gives SCORE_MIVAREN.
   */
  public static ScoreType getScoreType(Context context) {
    ScoreType scoreType = ScoreType.SCORE_MIVAREN;
    String score = ConfigReader.getString(context, "score.type");

    if (score != null) {
      switch (score) {
        case "lafarge":
          scoreType = ScoreType.SCORE_LAFARGE;
          break;
        case "accuscore":
          scoreType = ScoreType.SCORE_ACCUSCORE;
          break;
      }
    }
    return scoreType;
  }

  public static AppConfig instance;

  public static synchronized AppConfig getInstance(Context context) {
    if (instance == null) {
      instance = new AppConfig();
    }
    return instance;
  }

  /**
   * True once the config file has been read and holds settings.
   */
  public static boolean isInitialized(Context context) {
    return !ConfigReader.getProperties(context).isEmpty();
  }

  /**
   * True when the user has restricted the app's background work, so that it cannot record; the
   * features that need it are then hidden.
   */
  public static boolean isRestricted(Context context) {
    if (Build.VERSION.SDK_INT < 28) {
      return false;
    }
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    return manager != null && manager.isBackgroundRestricted();
  }

  /**
   * The language the app shows, sent to the backend with the account.
   */
  public static String getLanguageCode(Context context) {
    return getLocale(context);
  }

  /**
   * The key that deep-link logins hash into the password: the app's SDK api key.
   */
  public static String getDeviceKey(Context context) {
    return getApiKey(context);
  }

  /**
   * @return True if optional theme changes are enabled.
   */
  public static boolean isThemeEnabled(Context context) {
    return ConfigReader.getBoolean(context, "theme.enable", false);
  }
}
