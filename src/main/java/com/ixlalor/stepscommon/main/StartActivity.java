/*
 * Main tabbed screen: builds five tabs (steps, awards, friends, ranks, settings at indices 0 to
 * 4), creates the shared models kept in static fields that other classes such as AchievementTask
 * read, and shows ads unless the pro package is running. Notification intents pick a tab by
 * setting the static targetTab, which onResume applies once and resets. onResume registers the
 * model and link receivers and a 5-second timer, and onPause removes them again. The linked state
 * is saved to the "account" prefs on pause and compared on resume, and handleLinking resets models
 * when the account changes or is unlinked.
 */
package com.ixlalor.stepscommon.main;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlalor.api.ApiSession;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.achievements.AchievementsActivity;
import com.ixlalor.stepscommon.achievements.AwardModel;
import com.ixlalor.stepscommon.achievements.UserAwardModel;
import com.ixlalor.stepscommon.friends.FriendsActivity;
import com.ixlalor.stepscommon.friends.FriendsModel;
import com.ixlalor.stepscommon.ranks.RanksActivity;
import com.ixlalor.stepscommon.settings.SettingsActivity;
import com.ixlalor.stepscommon.settings.SettingsStore;
import com.ixlalor.stepscommon.steps.StepsActivity;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.AppRater;
import com.ixlalor.stepscommon.utils.CancelListener;
import com.ixlalor.stepscommon.utils.DeviceUtils;
import com.ixlalor.stepscommon.utils.DialogUtils;
import com.ixlalor.stepscommon.utils.MessageModel;
import com.ixlalor.stepscommon.utils.ModelChangeReceiver;
import com.ixlalor.stepscommon.utils.NoOpClickListener;
import com.ixlalor.stepscommon.utils.ReceiverHolder;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.Timer;

public class StartActivity extends TabActivity {
  
  /**
   * Created in onCreate; onResume and onPause register and unregister its receiver through its
   * context.
   */
  public static ReceiverHolder helper;
  
  /**
   * Looked up in onCreate; onPause, onResume and onDestroy forward their lifecycle calls to it.
   */
  AdView adView;
  
  /**
   * Non-null only between onResume and onPause.
   */
  Timer refreshTimer;
  
  /**
   * Index of the tab to show at the next onResume; -1 means keep the current tab.
   */
  public static int targetTab = -1;
  /**
   * Null until onCreate runs; AchievementTask dereferences it directly, so the activity must have
   * been created before that task executes.
   */
  public static AwardModel achievementsModel = null;
  public static UserAwardModel achievementsStore = null;
  public static StepsModel statsModel = null;
  public static FriendsModel friendsModel = null;
  public static SettingsStore profileModel = null;
  public static MessageModel messageModel = null;
  /**
   * Until onCreate reads the real values, these defaults match
   * Configuration.SCREENLAYOUT_SIZE_NORMAL and medium density at 160 dpi.
   */
  public static int screenLayout = 2;
  public static int densityDpi = 160;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    AppLog.enabled = DeviceUtils.isDebuggable(this);
    AppLog.traceToFile("StartActivity", "onCreate");
    
    // Set the layout for this activity.
    setContentView(R.layout.main);

    // Tabs are added in this order, giving indices 0 steps, 1 awards, 2 friends, 3 ranks and 4
    // settings; the targetTab values in onNewIntent rely on it.
    TabHost tabHost = getTabHost();

    // Tab for Steps
    TabSpec stepsSpec = tabHost.newTabSpec("tagSteps");
    Intent stepsIntent = new Intent(this, StepsActivity.class);
    stepsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    stepsSpec.setContent(stepsIntent);
    stepsSpec.setIndicator(getText(R.string.steps), getResources().getDrawable(R.drawable.ic_tab_footprint));
    tabHost.addTab(stepsSpec);
    
    // Tab for achievements
    TabSpec achievementSpec = tabHost.newTabSpec("tagAchievements");
    Intent achievementsIntent = new Intent(this, AchievementsActivity.class);
    achievementSpec.setContent(achievementsIntent);
    achievementSpec.setIndicator(getText(R.string.awards), getResources().getDrawable(R.drawable.ic_tab_achievements));
    tabHost.addTab(achievementSpec);
    
    // Tab for Friends
    TabSpec friendsSpec = tabHost.newTabSpec("tagFriends");
    Intent friendsIntent = new Intent(this, FriendsActivity.class);
    friendsSpec.setContent(friendsIntent);
    friendsSpec.setIndicator(getText(R.string.friends), getResources().getDrawable(R.drawable.ic_tab_friends));
    tabHost.addTab(friendsSpec);

    // Tab for Ranks
    TabSpec leaderboardSpec = tabHost.newTabSpec("tagRanks");
    // setting Title and Icon for the Tab
    Intent leaderboardIntent = new Intent(this, RanksActivity.class);
    leaderboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    leaderboardSpec.setContent(leaderboardIntent);
    leaderboardSpec.setIndicator(getText(R.string.ranks), getResources().getDrawable(R.drawable.ic_tab_ranks));
    tabHost.addTab(leaderboardSpec);

    // Tab for Settings
    TabSpec settingsSpec = tabHost.newTabSpec("tagSettings");
    Intent settingsIntent = new Intent(this, SettingsActivity.class);
    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    settingsSpec.setContent(settingsIntent);
    settingsSpec.setIndicator(getText(R.string.settings), getResources().getDrawable(R.drawable.ic_tab_settings));
    tabHost.addTab(settingsSpec);

    // Default tab; a notification intent can override it through targetTab in onResume.
    tabHost.setCurrentTab(0);
    // A notification's launch intent picks its tab here as well when the activity is new.
    onNewIntent(getIntent());

    // set padding for tab labels
    final int numOfTabs = tabHost.getTabWidget().getTabCount();
    // Null tab views are skipped; each real one gets 5 pixels of padding on every side.
    for (int i = 0; i < numOfTabs; i++) {
      final View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
      if (tabView != null) {
      tabView.setPadding(5, 5, 5, 5);
      }
      }
    
    // Tells the next onResume that this is the first resume after creation.
    startingUp = true;
    
    /**
     * App Rater piece.
     */
    SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
    // Nothing is counted once dontshowagain is true or AppRater finds no Play Store.
    if ((prefs.getBoolean("dontshowagain", false) == false)&& AppRater.isPlayStoreInstalled(this)){
      SharedPreferences.Editor editor = prefs.edit();
      
      // Increment launch counter
      long launch_count = prefs.getLong("launch_count", 0) + 1;
      editor.putLong("launch_count", launch_count);
      
      // Increment launch counter since last dialog
      long launch_count_lastdialog = prefs.getLong("launch_count_lastdialog", 0) + 1;
      editor.putLong("launch_count_lastdialog", launch_count_lastdialog);
      
      // Get date of first launch
      long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
      // The first counted launch stores its own time; later launches keep that value.
      if (date_firstLaunch == 0) {
        date_firstLaunch = System.currentTimeMillis();
        editor.putLong("date_firstlaunch", date_firstLaunch);
      }

      // And the date of the last dialog
      long date_lastdialog = prefs.getLong("date_lastdialog", 0);
      
      // Wait at least 30 launches and 7 days before opening
      if (launch_count >= 30) {
        long now = System.currentTimeMillis();
        // With no dialog shown yet, the 7 days count from the first launch; 7*24*60*60*1000 is
        // 604,800,000 ms, still within int range. Example: 30 launches within 5 days shows nothing
        // until a launch after day 7.
        if (date_lastdialog == 0) {
          if (now >= date_firstLaunch + (7 * 24 * 60 * 60 * 1000)) {
            AppRater.showRateDialog(this, editor);
          }
        } else if (launch_count_lastdialog >= 30) {
          // After an earlier dialog, 30 launches since that dialog and 7 days past date_lastdialog
          // are both needed.
          if (now >= date_lastdialog + (7 * 24 * 60 * 60 * 1000)) {
            AppRater.showRateDialog(this, editor);
          }
        }
      }
      // Commits the counters on every counted launch, together with anything else written through
      // this editor.
      editor.commit();
    }
    
    // Masking keeps only the size bits, so the switch sees the SCREENLAYOUT_SIZE_* constants; any
    // value not matched keeps the "?" label.
    screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    densityDpi = getResources().getDisplayMetrics().densityDpi;
    
    String sLayout = "?";
    switch(screenLayout) {
      case Configuration.SCREENLAYOUT_SIZE_SMALL: sLayout = "small"; break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL: sLayout = "normal"; break;
      case Configuration.SCREENLAYOUT_SIZE_LARGE: sLayout = "large"; break;
      case Configuration.SCREENLAYOUT_SIZE_XLARGE: sLayout = "xlarge"; break;
      case Configuration.SCREENLAYOUT_SIZE_UNDEFINED: sLayout = "undefined"; break;
    }
    
    AppLog.traceToFile("StartActivity", "onCreate: Layout size is " + sLayout + " (" + screenLayout + ")" + ", density is " + densityDpi);
    
    // disable keep-alive on Froyo and older
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
      // These are JVM-wide properties and affect every connection the process opens afterwards.
      System.setProperty("http.keepAlive", "false");
      
      // fix IPv6
      System.setProperty("java.net.preferIPv4Stack", "true");
    }
    
    // The models are rebuilt on each creation and replace any earlier instances held in the static
    // fields.
    achievementsModel = new AwardModel(this);
    achievementsStore = new UserAwardModel(this);
    statsModel = new StepsModel(this);
    friendsModel = new FriendsModel(this);
    profileModel = new SettingsStore(this);
    messageModel = new MessageModel(this);
    
    TimeUtils.parseIsoDate("1981-01-25T05:05:00+0008");
    
    // Pro version: check the license
    if (DeviceUtils.isProPackage(this) && DeviceUtils.isEmulator() == false) {
      AppLog.traceToFile("StartActivity", "Pro version. Check license");
      
      String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
      
      com.google.android.a.a.i licChecker = new com.google.android.a.a.i(this, new com.google.android.a.a.t(this, new com.google.android.a.a.a_2(licenseSalt, getPackageName(), DeviceUtils.getDeviceId(this))), base64EncodedPublicKey);
      
      licChecker.a(new LicenseCallback(this));
      
      // handler is created only on this branch, so it stays null for the free package and on
      // emulators.
      handler = new Handler();
    }

    /**
     * Holder for the broadcast receiver that listens for model updates.
     * The receiver is registered in onResume and unregistered in onPause.
     */
    helper = new ReceiverHolder(this);
    
    DeviceUtils.checkPlayServices(this);
    
    // Look up the AdView as a resource and load a request.
    adView = (AdView)this.findViewById(R.id.adView);
    
    // The pro package hides the ad view instead of loading a request.
    if (DeviceUtils.isProPackage(this)) {
      adView.setVisibility(View.GONE);
      
    } else {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }
  
  @Override
  public void onDestroy() {
    AppLog.traceToFile("StartActivity", "onDestroy");
    
    // Releases the ad view before the activity itself is torn down.
    adView.destroy();
    
    super.onDestroy();
  }
  
  @Override
  public void onNewIntent(Intent intent) {
    // Also called from onCreate with the launch intent, so both a new and a reused activity set
    // targetTab here.
    super.onNewIntent(intent);
    
    Bundle extras = intent.getExtras();
    
    AppLog.traceToFile("StartActivity", "onNewIntent");
    
    // Intents without extras, or with neither key, leave targetTab unchanged.
    if (extras != null) {
      if (extras.containsKey("com.ixlalor.stepscommon.utils.EXTRA_FROM_NOTIFICATION")) {
        int notificationId = extras.getInt("com.ixlalor.stepscommon.utils.EXTRA_FROM_NOTIFICATION");
        // Friend-request notifications open tab 2 (friends), expired sessions tab 4 (settings),
        // any other notification id tab 0 (steps).
        if (notificationId == 1965) {
          AppLog.traceToFile("StartActivity", "onNewIntent: NOTIFICATION_ID_FRIEND_REQUEST");
          targetTab = 2;
          
        } else if (notificationId == 1968) {
          AppLog.traceToFile("StartActivity", "onNewIntent: NOTIFICATION_ID_SESSION_EXPIRED");
          targetTab = 4;
          
        } else {
          targetTab = 0;
        }
      } else if (extras.containsKey("com.ixlalor.stepscommon.utils.EXTRA_FROM_AWARD_NOTIFICATION")) {
        AppLog.traceToFile("StartActivity", "onNewIntent: Started from award notification");
        // Award notifications open tab 1, the awards tab.
        targetTab = 1;
      }
    }
  }
  
  @Override
  public void onPause() {
    AppLog.traceToFile("StartActivity", "onPause");
    
    // Cancelled here and recreated in onResume, so no timer task runs while the activity is
    // paused.
    refreshTimer.cancel();
    refreshTimer = null;
    
    // unregister linking broadcast receiver
    unregisterReceiver(linkReceiver);
    
    // unregister content model broadcast receiver
    try {
      // The catch keeps onPause going if unregistering fails, for example when the receiver is not
      // registered.
      helper.context.unregisterReceiver(helper.receiver);
    } catch (Exception e) {
      AppLog.traceToFile("Flurry", e.getLocalizedMessage());
    }
    // Ends the analytics session that onResume started with the same context.
    FlurryAgent.onEndSession(helper.context);
    
    // changes to linked state happen asynchronously, that's why we have to save on onPause and check again in onResume
    saveLinkedState();
    
    adView.pause();
    
    super.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    AppLog.traceToFile("StartActivity", "onResume");
    
    // register content model broadcast receiver
    IntentFilter modelFilter = new IntentFilter();
    modelFilter.addAction(helper.context.getPackageName() + ".FriendsModel.CHANGED");
    modelFilter.addAction(helper.context.getPackageName() + ".UserAwardModel.CHANGED");
    modelFilter.addAction(helper.context.getPackageName() + ".StatsModel.STEPS_CHANGED");
    // A fresh ModelChangeReceiver replaces the one unregistered in onPause.
    helper.receiver = new ModelChangeReceiver(helper);
    helper.context.registerReceiver(helper.receiver, modelFilter);
    
    // The analytics key depends on whether the pro package is running.
    if (DeviceUtils.isProPackage(helper.context)) {
      FlurryAgent.onStartSession(helper.context, "YOUR_FLURRY_KEY_PRO");
    } else {
      FlurryAgent.onStartSession(helper.context, "YOUR_FLURRY_KEY_FREE");
    }

    ApiSession api = new ApiSession(StartActivity.this, getString(R.string.app_name), "com.ixlalor.steps", "YOUR_API_KEY");
    // Live linked state, used for the startup dialogs and compared below with the value saved in
    // onPause.
    boolean linked = api.isLinked();
    // On the first resume only, a linked user sees the terms once, while an unlinked user gets the
    // welcome dialog on every startup.
    if (startingUp) {
      AppLog.traceToFile("StartActivity", "onResume: just startup");
      if (linked) {
        SharedPreferences sharedPrefs = getSharedPreferences("terms", MODE_PRIVATE);
        if (sharedPrefs.getBoolean("isShown", false) == false) {
          // The flag is committed before the dialog shows, so this dialog appears at most once.
          SharedPreferences.Editor editor = sharedPrefs.edit();
          editor.putBoolean("isShown", true);
          editor.commit();
          
          // terms not shown so far
          AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
          alertBuilder.setTitle(R.string.termsTitle).setMessage(R.string.termsMessage)
            .setCancelable(false)
            .setPositiveButton(getText(R.string.ok), new NoOpClickListener());
          alertBuilder.create().show();
        }
      } else {
        DialogUtils.showTermsDialog(this, getText(R.string.welcome), getText(R.string.welcome_to_login));
      }
    }
    
    // Warn if both free and Pro versions are installed
    if (DeviceUtils.isPackageInstalled(this, "com.ixlalor.steps.main") && DeviceUtils.isPackageInstalled(this, "com.ixlalor.stepspro.main")) {
      SharedPreferences sharedPrefs = getSharedPreferences("app", MODE_PRIVATE);
      // Counts resumes while both packages are installed; the warning shows when the count is 1,
      // 4, 7 and so on.
      int warnCount = sharedPrefs.getInt("dupWarnCount", 0) + 1;
      sharedPrefs.edit().putInt("dupWarnCount", warnCount).commit();
      
      if ((warnCount % 3) == 1) {
        String message;
        String title = getString(R.string.warnDuplicateAppsTitle);
        // The message names the other package: the pro package warns about the free one and the
        // free package about pro.
        if (DeviceUtils.isProPackage(this)) {
          message = getString(R.string.warnFreePresent);
        } else {
          message = getString(R.string.warnProPresent);
        }
        
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(StartActivity.this);
        alertBuilder.setMessage(message)
          .setPositiveButton(getText(R.string.ok), new CancelListener())
          .setTitle(title);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
      }
    }
    
    AppLog.traceToFile("StartActivity", "activateTargetTab " + targetTab);
    // A targetTab set by onNewIntent is applied here once; resetting it keeps later resumes on the
    // user's current tab.
    if (targetTab != -1) {
      TabHost tabHost = getTabHost();
      tabHost.setCurrentTab(targetTab);
      // now targetTab activated once, reset
      targetTab = -1;
    }
    
    // From here on, resumes skip the startup dialogs.
    startingUp = false;
    
    // registering broadcast receiver for linked state
    IntentFilter newActivityFilter = new IntentFilter();
    newActivityFilter.addAction("com.ixlalor.api.Auth.LINKED");
    newActivityFilter.addAction("com.ixlalor.api.Auth.UNLINKED");
    // Registered in onResume and unregistered in onPause, so link changes that happen while paused
    // are caught by the comparison below.
    linkReceiver = new ActivityReceiver(this);
    registerReceiver(linkReceiver, newActivityFilter);
    
    // check whether linked state has changed
    boolean before = getSharedPreferences("account", MODE_PRIVATE).getBoolean("linked", false);
    // before is the state saved earlier; a difference means linking changed while paused. Example:
    // saved false and now linked builds a LINKED intent with the account name, handled as if it
    // had been broadcast.
    if (before != linked) {
      AppLog.traceToFile("StartActivity", "onResume: Linked state has changed");
      
      // Saving first means the next resume sees no change unless linking changes again.
      saveLinkedState();
      
      Intent intent = new Intent(linked ? "com.ixlalor.api.Auth.LINKED" : "com.ixlalor.api.Auth.UNLINKED");
      if (linked) {
        intent.putExtra("EXTRA_ACCOUNT_NAME", api.getAccountName());
      }
      
      // Called directly instead of broadcast, so only this activity reacts to the detected change.
      handleLinking(intent);
    }
    
    /**
     * Activity timer, runs every 5 seconds.
     */
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
    refreshTimer = new Timer();
    // First run after 5000 ms, then every 5000 ms on the timer's own thread.
    refreshTimer.schedule(new ActivityTimerTask(this), 5000, 5000);
    
    DeviceUtils.checkPlayServices(this);
    
    adView.resume();
  }
  
  @Override
  public void onStop() {
    AppLog.traceToFile("StartActivity", "onStop");
    
    super.onStop();
  }
  
  /**
   * Handles linked state changes. Called from onResume or when a broadcast
   * is received that signals a change of linked state.
   * If a different user logs in, the models are reset.
   */
  final void handleLinking(Intent intent) {
    // An intent with a null action changes nothing.
    String action = intent.getAction();
    
    AppLog.traceToFile("StartActivity", "handleLinking: " + action);
    
    if (action != null) {
      if (action.equals("com.ixlalor.api.Auth.LINKED")) {
        // Sets the one-shot flag that the next AutoExecTask run consumes.
        AutoExecTask.setLoggedIn(this, true);
        
        // LINKED intents must carry EXTRA_ACCOUNT_NAME; onResume adds it to the intent it builds
        // itself.
        String accountName = intent.getExtras().getString("EXTRA_ACCOUNT_NAME");
        
        SharedPreferences sharedPrefs = getSharedPreferences("account", MODE_PRIVATE);
        String previousAccount = sharedPrefs.getString("name", null);
        // The new name is stored before comparing, so previousAccount still holds the old one.
        sharedPrefs.edit().putString("name", accountName).commit();
        
        // user logged in as different user -> reset models
        if (previousAccount != null) {
          // A first login with no stored name, or the same account again, keeps every model; only
          // a switch to another account clears friends, awards, profile, steps, leaderboard, trip
          // and hourly data.
          if (accountName.equals(previousAccount) == false) {
            // reset friends
            StartActivity.friendsModel.reset();
            StartActivity.achievementsStore.reset();
            
            // reset profile
            AppLog.traceToFile("ProfileModel", "reset");
            StartActivity.profileModel.profileStore.clear();
            StartActivity.profileModel.removeEntry("bio");
            StartActivity.profileModel.removeEntry("avatar");
            // After each store is cleared a CHANGED-style broadcast goes out, so receivers of that
            // action can refresh.
            StartActivity.profileModel.context.sendBroadcast(new Intent(StartActivity.profileModel.context.getPackageName() + ".ProfileMode.CHANGED"));
            
            // reset steps and leaderboard
            StartActivity.statsModel.setTotalSteps(0);
            StartActivity.statsModel.leaderboardStore.clear();
            StartActivity.statsModel.context.sendBroadcast(new Intent(StartActivity.statsModel.context.getPackageName() + ".StatsModel.LEADERBOARD_CHANGED"));
            StartActivity.statsModel.resetTrip();
            
            // reset hourly steps
            AppLog.traceToFile("StatsModel", "resetHourlySteps");
            StartActivity.statsModel.hourlyWalkStore.clear(); StartActivity.statsModel.hourlyRunStore.clear();
            StartActivity.statsModel.pendingHourlySteps.clear();
          }
        }
        
      } else if (action.equals("com.ixlalor.api.Auth.UNLINKED")) {
        // Clears the logged-in flag, so a pending login is no longer reported to AutoExecTask.
        AutoExecTask.setLoggedIn(this, false);
        
        // reset friend model
        StartActivity.friendsModel.reset();
        
        // reset message model
        AppLog.traceToFile("MessageModel", "reset");
        // Unlinking clears only friends and messages; profile, steps and awards stay as they are.
        StartActivity.messageModel.messages.clear();
        StartActivity.messageModel.threads.clear();
        StartActivity.messageModel.participants.clear();
        StartActivity.messageModel.broadcast(StartActivity.messageModel.context.getPackageName() + ".MessageModel.CHANGED");
      }
    }
  }
  
  /**
   * Called in onPause and onResume. Changes to linked state happen
   * asynchronously, so we have to save during onPause, really check
   * during onResume.
   */
  private void saveLinkedState() {
    // Stores the current linked state under "account"/"linked" for the next onResume to compare
    // against.
    ApiSession api = new ApiSession(StartActivity.this, getString(R.string.app_name), "com.ixlalor.steps", "YOUR_API_KEY");
    
    SharedPreferences sharedPrefs = getSharedPreferences("account", MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putBoolean("linked", api.isLinked());
    editor.commit();
  }

  /**
   * Receiver for linking broadcasts from the API.
   */
  BroadcastReceiver linkReceiver;
  
  /**
   * Flag for {@link #onResume()} to determine if this is startup or tab-switch.
   * Once {@link #onResume()} has been called once, this flag is set to false, so that
   * subsequent {@link #onResume()} calls caused by tab-switches do not do something only
   * relevant for startup.
   */
  boolean startingUp = true;
  
  /**
   * Salt for the license check obfuscator (placeholder values, replace with the app's own bytes).
   */
  static final byte[] licenseSalt = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
  };
  
  /**
   * Assigned only in the license branch of onCreate.
   */
  Handler handler;
  
}
