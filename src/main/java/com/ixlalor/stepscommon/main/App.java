/*
 * Application subclass holding process-wide state: the isPro flag, set at construction from
 * DeviceUtils.isEmulator(), and a string-keyed bitmap cache that counts entries and holds at most
 * 42.
 */
package com.ixlalor.stepscommon.main;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.ixlalor.quantiscounter.StepCounterApplication;
import com.ixlalor.stepscommon.utils.DeviceUtils;

public class App extends StepCounterApplication {
  
  public boolean isPro;
  
  final int cacheSize = 42;
  
  public LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSize);
  
  public App() {
    isPro = DeviceUtils.isEmulator();
  }
}
