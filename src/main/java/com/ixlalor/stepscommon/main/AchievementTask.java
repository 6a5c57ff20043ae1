/*
 * Periodic task whose run reloads StartActivity's shared award model from the cloud, returning
 * whether that load succeeded.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;

final class AchievementTask extends BaseTask {
  
  public AchievementTask(Context context) {
    super(context);
  }
  
  @Override
  public final boolean execute() {
    return StartActivity.achievementsModel.loadFromCloud();
  }
}
