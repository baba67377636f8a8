/*
 * Loads each asset typeface once and serves it from a shared table.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;

import com.mivaren.context.Diag;

import java.util.Hashtable;

public class TypefaceCache {

  public static final Hashtable<String, Typeface> cache = new Hashtable<>();

  public static Typeface getTypeface(Context context, String name) {

    // Locking the table makes the check and the load one step, so two threads cannot load the same
    // font twice; a null name is rejected by Hashtable.
    synchronized (cache) {
      if (!cache.containsKey(name)) {

        try {
          Typeface f = Typeface.createFromAsset(context.getAssets(), name);
          cache.put(name, f);
        } catch (Exception e) {
          Diag.ThrowableString("Could not get typeface '" + name + "' because ", e);
          // Failures are logged and not cached, so the next call with the same name tries again.
          return null;
        }
      }
      return cache.get(name);
    }
  }
}
