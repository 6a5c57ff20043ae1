/*
 * Runs a fixed list of background sync tasks in order on one AsyncTask thread, each at most once
 * per its own delay. run() acts as a guard: it refuses to start while another run stamped the
 * "autoexec" prefs within the last 60 seconds, then consumes the one-shot logged-in flag and
 * refreshes the linked state before calling execute. doInBackground stores each task's last-run
 * time under "last." plus its class name. onPostExecute clears the "executing" stamp and records
 * the app's version code and name. All timestamps are whole seconds since the epoch, held as int.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixlalor.api.ApiSession;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.TimeUtils;

public final class AutoExecTask extends AsyncTask<Object, Integer, Object> {
  
  Context context;
  
  /**
   * Private prefs file "autoexec", also opened by the static helpers; it holds the executing
   * stamp, the loggedIn flag, the last task name and the per-task last-run times.
   */
  SharedPreferences autoexecPrefs;
  
  protected SharedPreferences defaultPrefs;
  
  public AutoExecTask(Context context) {
    
    this.context = context;
    
    this.autoexecPrefs = this.context.getSharedPreferences("autoexec", Context.MODE_PRIVATE);
    
    this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
  }
  
  /**
   * Entry point to use instead of calling execute directly; the 60-second window works as a lock
   * that expires on its own if onPostExecute never clears it.
   */
  public final void run() {
        
        int executingSince = autoexecPrefs.getInt("executing", 0);
        int now = (int)(TimeUtils.getNowMillis() / 1000);
        
        // Example: executing stamped at 1000 and now 1030 gives 30, under 60, so this run is
        // skipped; at 1060 the difference is 60 and a new run starts. A cleared stamp of 0 lets a
        // run start.
        if (now - executingSince < 60) {
          AppLog.traceToFile("AutoExec", "execute: Another AutoExec still executing: " + autoexecPrefs.getString("currentTask", "unknown"));
          
        } else {
          // Stamped before execute, so a second call within the next minute sees this run as in
          // progress.
          autoexecPrefs.edit().putInt("executing", now).commit();
          
          // takeLoggedIn clears the stored flag, so loggedIn is true only for the first run after
          // setLoggedIn(true).
          loggedIn = takeLoggedIn(context);
          // occasionally check if user is linked
          linked = new ApiSession(context, "", "com.ixlalor.steps", "YOUR_API_KEY").isLinked();
          
          // Passing a BaseTask[] to the Object... parameter hands over the array itself, which is
          // why doInBackground can cast it back; the tasks run one after another in this order.
          execute(new BaseTask[] {
            new ProfileCheckTask(context),
            new ProfileTask(context),
            new LoadFriendsTask(context),
            new RecommendedFriendsTask(context),
            new AchievementTask(context),
            new LeaderboardsTask(context),
            new DirtyCheckTask(context),
            new MessagesTask(context),
            
            new LongIntervalTask(context),
            
            new HourlyStepsTask(context),
            new UploadTask(context),
          });
        }
  }
  
  /**
   * Stores the loggedIn flag.
   */
  public static synchronized void setLoggedIn(Context context, boolean value) {
    SharedPreferences autoExecPrefs = context.getSharedPreferences("autoexec", Context.MODE_PRIVATE);
    autoExecPrefs.edit().putBoolean("loggedIn", value).commit();
  }
  
  /**
   * Returns loggedIn flag and clears it afterwards.
   * @param context Context
   * @return true or false
   */
  private static synchronized boolean takeLoggedIn(Context context) {
    SharedPreferences autoExecPrefs = context.getSharedPreferences("autoexec", Context.MODE_PRIVATE);
    boolean loggedIn = autoExecPrefs.getBoolean("loggedIn", false);
    if (loggedIn) {
      // Clears the flag only when it was set, so reading false costs no commit.
      autoExecPrefs.edit().putBoolean("loggedIn", false).commit();
    }
    return loggedIn;
  }
  
  /**
   * Runs each task whose interval has passed. Updates 'last.' + task class name
   * shared pref (seconds since epoch).
   */
  @Override
  protected final Object doInBackground(Object... tasks) {
    for (BaseTask task: (BaseTask[])tasks) {
      String className = task.getClass().getSimpleName();
      String prefName = "last." + className;
      
      int lastExecuted = autoexecPrefs.getInt(prefName, 0);
      int now = (int)(TimeUtils.getNowMillis() / 1000);
      // A task never run reads 0, so it runs on the first pass; with a delay of 3600 and a last
      // run at 1000 it runs again once now reaches 4600.
      if (now - lastExecuted >= task.getDelay()) {
        // do execute
        boolean success = task.execute();
        
        // The result goes to the task itself; the run time below is stored whether the task
        // succeeded or not.
        task.updateFailureCount(success);
        
        // update time of last execution
        int newNow = (int)(TimeUtils.getNowMillis() / 1000);
        // The stamp is taken after the task finishes, so a slow task's next interval counts from
        // its end.
        autoexecPrefs.edit().putInt(prefName, newNow).commit();
        
        // Records the most recently finished task, which run() logs when it skips a call.
        autoexecPrefs.edit().putString("currentTask", className).commit();
      }
    }
    return null;
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    // Zero releases the 60-second guard in run() at once, before the version lookup that may fail.
    autoexecPrefs.edit().putInt("executing", 0).commit();
    
    // store the current version code and name
    try {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("versionCode", versionCode);
      editor.putString("versionName", versionName);
      editor.commit();
    } catch (Exception e) {
      // A failed package lookup is only logged; the executing stamp has already been cleared
      // above.
      AppLog.logError("DeviceUtils", "updateVersionCode: " + e.getLocalizedMessage());
    }
  }
  
  /**
   * Written by run() each time it gets past the 60-second guard, just before the tasks start.
   */
  public static boolean loggedIn;
  public static boolean linked;
}
