package com.ixlalor.stepscommon.main;

import android.graphics.Bitmap;

import com.ixlalor.quantiscounter.StepCounterApplication;
import com.ixlalor.stepscommon.utils.DeviceUtils;

public class App extends StepCounterApplication {
  
  public boolean isPro;
  
  /**
   * Maximum number of entries kept in the bitmap cache below.
   */
  final int cacheSize = 42;
  
  public android.support.v4.d.f<String, Bitmap> bitmapCache = new android.support.v4.d.f<String, Bitmap>(cacheSize);
  
  public App() {
    // Emulator builds always count as Pro.
    isPro = DeviceUtils.isEmulator();
  }
}
