/*
 * Tracks whether the app is visible by counting started activities, and remembers the resumed
 * FragmentActivity. onCreate registers the app as its own lifecycle callback. When the count goes
 * from 0 to 1, each live LifecycleHook gets onTeardown, and when it falls back to 0, each gets
 * onSetup. The count and the walk over the listeners share lock.
 */
package app.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.bootstrap.LifecycleHook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class App extends Application
    implements
    Application.ActivityLifecycleCallbacks {

  public final Object lock = new Object();

  /**
   * Started minus stopped activities; it is read and changed only under lock.
   */
  public int activityCount = 0;

  public FragmentActivity resumedActivity = null;

  public final ArrayList<WeakReference<LifecycleHook>> listeners = new ArrayList<>();

  public boolean isAppVisible() {
    synchronized (lock) {
      return activityCount > 0;
    }
  }

  public void onActivityCreated(Activity activity, Bundle bundle) {
  }

  public void onActivityDestroyed(Activity activity) {
  }

  public void onActivityPaused(Activity activity) {

    // Cleared only when the paused activity is the one recorded.
    if (activity == resumedActivity) {
      resumedActivity = null;
    }
  }

  public void onActivityResumed(Activity activity) {

    if (activity instanceof FragmentActivity) {
      resumedActivity = (FragmentActivity) activity;
    }
  }

  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  public void onActivityStarted(Activity activity) {

    synchronized (lock) {
      if (activityCount++ == 0) {
        // Walks listeners from the end; hooks that have already been collected are skipped but
        // left in the list.
        for (int i = listeners.size(); --i >= 0; ) {
          LifecycleHook ref = listeners.get(i).get();
          if (ref != null) {
            ref.onTeardown(this);
          }
        }
      }
      activity.toString();
    }
  }

  public void onActivityStopped(Activity activity) {

    synchronized (lock) {
      if (--activityCount == 0) {
        for (int i = listeners.size(); --i >= 0; ) {
          LifecycleHook ref = listeners.get(i).get();
          if (ref != null) {
            ref.onSetup(this);
          }
        }
      }
      activity.toString();
    }
  }

  @Override
  public void onCreate() {
    registerActivityLifecycleCallbacks(this);
    super.onCreate();
  }
}
