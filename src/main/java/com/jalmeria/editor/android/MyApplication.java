/*
 * Application holding a static context and a main-looper Handler; the ad manager gets this context
 * before onCreate and is initialized during it.
 */
package com.jalmeria.editor.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.jalmeria.editor.android.utils.AdManager;

public class MyApplication extends MultiDexApplication {

  private static Context instance;
  /**
   * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());



  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    AdManager.Companion.getInstance().attachContext(this);
  }

  @Override public void onCreate() {
    super.onCreate();
    // Set only here, so getsInstance and getApplication return null before onCreate.
    instance = this;
    AdManager.Companion.getInstance().initialize(this);
  }

  public static Context getsInstance() {
    return instance;
  }
  public static Context getApplication() {
    return instance;
  }

  public static void postDelayedRunOnUiThread(Runnable r,  long mill) {
    mainHandler.postDelayed(r, mill);
  }

  public static void removeRunOnUiThread(Runnable r) {
    mainHandler.removeCallbacks(r);
  }
}
