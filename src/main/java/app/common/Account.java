/*
 * Keeps the signed-in user's profile and credentials in memory and mirrors each change into a
 * shared PreferenceCache. getInstance builds the single instance, runs migrateLegacy to copy and
 * then delete the older PreferenceStore keys, and then calls loadPreferences to refill the profile
 * fields from the cache. The synchronized setters write the cache first and the field second, so a
 * later loadPreferences gives back the same values. The consumer id is stored as encoded byte text
 * when the cache is encrypted and as a long otherwise, and the cached account list is stored as a
 * string set.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import codec.StringCodec;
import util.JsonUtils;
import prefs.PreferenceCache;
import prefs.PreferenceStore;

import util.StringUtils;
import app.format.DurationFormatter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Account {

  /**
   * Guards creation of instance in getInstance; the instance methods lock on the Account object
   * itself instead.
   */
  public static final Object lock = new Object();

  /**
   * Process-wide Account, null until the first getInstance call.
   */
  public static Account instance;

  public PreferenceCache prefs;

  /**
   * The same cache as prefs; the services reach it under this name.
   */
  public PreferenceCache store;

  public String firstName;
  public String lastName;
  public String username;
  public String password;
  public String accessToken;
  public String language;
  public long consumerId;
  public boolean isCustomer;
  public boolean monitorDrive;
  public ArrayList<String> cachedAccounts;

  /**
   * Set by AuthService.logout; nothing reads them.
   */
  public boolean authenticated;
  public boolean cleared;

  /**
   * Every Account shares the one PreferenceCache over the private "tl_sc" SharedPreferences, which
   * is created under PreferenceCache.lock the first time any caller needs it. Fields stay unset
   * here, and addCachedAccount needs cachedAccounts, which only migrateLegacy or loadPreferences
   * create.
   */
  public Account(Context context) {
    PreferenceCache cache;
    synchronized (PreferenceCache.lock) {
      if (PreferenceCache.instance == null) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tl_sc", Context.MODE_PRIVATE);
        PreferenceCache.instance = new PreferenceCache(sharedPreferences);
      }
      cache = PreferenceCache.instance;
    }
    this.prefs = cache;
    this.store = cache;
  }

  public static Account getInstance(Context context) {
    synchronized (lock) {
      if (instance == null) {
        instance = new Account(context);
        // Migration runs before loading so that the values moved from the legacy store through the
        // setters are the ones loadPreferences reads back.
        instance.migrateLegacy(context);
        instance.loadPreferences();
      }
      return instance;
    }
  }

  public static boolean isAnonymousAccount(String username) {
    if (StringUtils.isEmpty(username)) {
      return false;
    } else {
      return username.startsWith("anonymous+") && username.endsWith("@telematics.example");
    }
  }

  public static boolean isValidEmail(String email) {
    return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  public static boolean isValidPassword(String password) {
    return DurationFormatter.isLengthAtLeast(password, 6);
  }

  /**
   * Accepts 3 to 350 characters inclusive, so "ab" fails and "abc" passes; the characters
   * themselves are not checked.
   */
  public static boolean isValidUsername(String username) {
    return username != null &&
        (username.length() >= 3 && username.length() <= 350);
  }

  /**
   * Returns true only when the account was appended; empty, already listed and anonymous accounts
   * are refused. The whole list is saved as a new set each time, so the stored order is lost and
   * loadPreferences sorts it again.
   */
  public synchronized boolean addCachedAccount(String account) {

    if (StringUtils.isEmpty(account) ||
        cachedAccounts.contains(account) ||
        isAnonymousAccount(account)) {
      return false;
    }

    cachedAccounts.add(account);

    prefs.putStringSet("a_abd", new HashSet<>(cachedAccounts));

    return true;
  }

  /**
   * Removes the stored token directly from the underlying preferences, which makes isLoggedIn
   * false until setAccessToken runs again.
   */
  public synchronized void clearAccessToken() {
    prefs.preferences.edit().remove("a_tul").apply();
    accessToken = null;
  }

  public synchronized long getConsumerId() {
    return consumerId;
  }

  public synchronized String getPassword() {
    return password;
  }

  public synchronized String getUsername() {
    return username;
  }

  public synchronized boolean isCustomer() {
    return isCustomer;
  }

  /**
   * Username, password and access token must all be non-empty.
   */
  public synchronized boolean isLoggedIn() {
    return !StringUtils.isEmpty(username) &&
        !StringUtils.isEmpty(password) &&
        !StringUtils.isEmpty(accessToken);
  }

  /**
   * Customers are never monitored; for everyone else the monitorDrive setting decides.
   */
  public synchronized boolean shouldMonitor() {
    return !isCustomer && monitorDrive;
  }

  /**
   * Missing keys give null strings, consumer id 0, isCustomer false and monitorDrive true.
   */
  public void loadPreferences() {
    firstName = prefs.getString("a_fio", null);
    lastName = prefs.getString("a_lvp", null);
    username = prefs.getString("a_uuu", null);
    password = prefs.getString("a_pwf", null);
    accessToken = prefs.getString("a_tul", null);

    consumerId = 0;

    // Encrypted caches hold the id as the StringCodec text of the BigInteger bytes written by
    // setConsumerId; a missing key or text that cannot be decoded leaves the id at 0.
    if (prefs.encrypted) {
      String str = prefs.preferences.getString("a_ijt", null);
      if (str != null) {
        byte[] bytes = StringCodec.decodeBytes(str);
        if (bytes != null) {
          consumerId = new BigInteger(bytes).longValue();
        }
      }
    } else {
      consumerId = prefs.preferences.getLong("a_ijt", 0);
    }

    language = prefs.getString("a_lmm", null);
    isCustomer = prefs.getBoolean("a_cdb", false);
    monitorDrive = prefs.getBoolean("a_mno", true);

    prefs.getBoolean("a_cdr", false);
    prefs.getBoolean("a_dll", false);

    Set<String> accounts = new HashSet<>();

    // Each stored entry is decoded on its own, and entries that decode to null are dropped; with
    // no stored set the list is empty.
    if (prefs.encrypted) {
      Set<String> encoded = prefs.preferences.getStringSet("a_abd", null);
      if (encoded != null) {
        accounts = new HashSet<>();
        for (String str : encoded) {
          str = StringCodec.decodeString(str);
          if (str != null) {
            accounts.add(str);
          }
        }
      }
    } else {
      accounts = prefs.preferences.getStringSet("a_abd", accounts);
    }

    cachedAccounts = new ArrayList<>(accounts);
    // Sorted in natural String order, so the list order does not depend on the set's iteration
    // order.
    Collections.sort(cachedAccounts);
  }

  /**
   * Runs only while the version marker is not 1 and writes 1 at the end, so the copy happens once
   * per install even when no legacy keys exist.
   */
  public void migrateLegacy(Context context) {
    int version = prefs.getInt("a_vze", 0);
    if (version == 1) {
      return;
    }

    PreferenceStore store = (PreferenceStore) PreferenceStore.get(context);
    String str;
    int num;

    str = store.preferences.getString("keyFirstName", null);
    if (!StringUtils.isEmpty(str)) {
      setFirstName(str);
    }

    str = store.preferences.getString("keyLastName", null);
    if (!StringUtils.isEmpty(str)) {
      setLastName(str);
    }

    str = store.preferences.getString("keyUsername", null);
    if (!StringUtils.isEmpty(str)) {
      setUsername(str);
    }

    str = store.preferences.getString("keyPassword", null);
    if (!StringUtils.isEmpty(str)) {
      setPassword(str);
    }

    str = store.preferences.getString("keyTTAccessToken", null);
    if (!StringUtils.isEmpty(str)) {
      setAccessToken(str);
    }

    str = store.preferences.getString("keyLanguage", null);
    if (!StringUtils.isEmpty(str)) {
      setLanguage(str);
    }

    // The legacy id is an int; 0 counts as absent and is not copied.
    num = store.preferences.getInt("keyConsumerID", 0);
    if (num != 0) {
      setConsumerId(num);
    }

    // Both booleans are copied even when absent, taking the same defaults that loadPreferences
    // uses.
    boolean isCustomer = store.preferences.getBoolean("keyIsCustomer", false);
    synchronized (this) {
      prefs.putBoolean("a_cdb", isCustomer);
      this.isCustomer = isCustomer;
    }

    boolean monitorDrive = store.preferences.getBoolean("keyMonitorDrive", true);
    synchronized (this) {
      prefs.putBoolean("a_mno", monitorDrive);
      this.monitorDrive = monitorDrive;
    }

    // Entries go through addCachedAccount, which drops empty, duplicate and anonymous names; the
    // list is reset first so that the call has a list to add to.
    List accountList = JsonUtils.fromJson(store.preferences.getString("keyCachedAccounts", null), List.class);
    if (accountList != null) {
      cachedAccounts = new ArrayList<>();
      for (Object account : accountList) {
        addCachedAccount((String) account);
      }
    }

    // Drop the legacy keys once they have been moved over
    store.preferences.edit().remove("keyFirstName").apply();
    store.preferences.edit().remove("keyLastName").apply();
    store.preferences.edit().remove("keyUsername").apply();
    store.preferences.edit().remove("keyPassword").apply();
    store.preferences.edit().remove("keyTTAccessToken").apply();
    store.preferences.edit().remove("keyLanguage").apply();
    store.preferences.edit().remove("keyConsumerID").apply();
    store.preferences.edit().remove("keyIsCustomer").apply();
    store.preferences.edit().remove("keyMonitorDrive").apply();
    store.preferences.edit().remove("keyCachedAccounts").apply();

    prefs.putInt("a_vze", 1);
  }

  public synchronized void setFirstName(String str) {
    prefs.putString("a_fio", str);
    firstName = str;
  }

  /**
   * Example: id 300 gives the BigInteger bytes 0x01 0x2C, which loadPreferences turns back into
   * 300 with new BigInteger(bytes).longValue(). The encoded string is stored only when the cache
   * is encrypted.
   */
  public synchronized void setConsumerId(long id) {
    String str = StringCodec.encodeBytes(BigInteger.valueOf(id).toByteArray());

    if (prefs.encrypted) {
      prefs.preferences.edit().putString("a_ijt", str).apply();
    } else {
      prefs.preferences.edit().putLong("a_ijt", id).apply();
    }

    consumerId = id;
  }

  public synchronized void setLanguage(String str) {
    prefs.putString("a_lmm", str);
    language = str;
  }

  public synchronized void setLastName(String str) {
    prefs.putString("a_lvp", str);
    lastName = str;
  }

  public synchronized void setPassword(String str) {
    prefs.putString("a_pwf", str);
    password = str;
  }

  public synchronized void setAccessToken(String str) {
    prefs.putString("a_tul", str);
    accessToken = str;
  }

  public synchronized void setUsername(String str) {
    prefs.putString("a_uuu", str);
    username = str;
  }
}
