/*
 * Background service that listens to the accelerometer through the application's step counter and
 * polls that counter on a Timer whose SampleTask calls sampleSteps. Each poll broadcasts the steps
 * taken since the last poll. When the reported activity changes, it broadcasts the new activity
 * and adjusts the sensor rate and polling period. Whether detection is on is kept in the
 * "stepDetector" preferences, which onCreate reads, and the START and STOP actions switch it. A
 * screen-state receiver updates screenOn and re-registers the listener shortly after each screen
 * change.
 */
package com.ixlalor.quantiscounter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Timer;

public class StepDetectorService extends Service {
	
	Timer timer = null;
	long samplePeriod = 0;
	private void setSampling(boolean newIsSamplingActive) {
		scheduleSampling(newIsSamplingActive, 700);
	}
	/**
	 * Synchronized because it is reached both from the main thread and from the Timer thread
	 * through sampleSteps. The timer is rebuilt only when none exists, when sampling stops, or
	 * when the period changes, because a cancelled Timer cannot be reused. For example, a 700 ms
	 * timer asked for 700 ms with the screen on is kept, but with the screen off the period
	 * becomes 5000 and the timer is replaced.
	 */
	private synchronized void scheduleSampling(boolean newIsSamplingActive, long newPeriod) {
		if (!screenOn) {
			newPeriod = 5000; //save energy
		}
		if (timer==null || !newIsSamplingActive || this.samplePeriod!=newPeriod) {
			if (timer!=null) {
				timer.cancel();
				timer = null;
			}
			
			samplePeriod = newPeriod;		
			if (newIsSamplingActive) {
				timer = new Timer();
				timer.scheduleAtFixedRate(new SampleTask(this), 200, newPeriod);
			}
		}
	}
	
	StepCounter stepCounter;	
	SensorManager sensorManager;
	Sensor sensor;
	boolean screenOn = true;
	String activity = "idle";
	
	int sampleCount = 0;
	boolean enabled = false;
	boolean paused;
	
	final int idleSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
	final int runningSensorDelay = 1000*100;  //1000us=1ms -> 100ms -> 10Hz
	final int walkingSensorDelay = 1000*100;  //1000us=1ms -> 100ms -> 10Hz
	int sensorDelay = idleSensorDelay;
	
	final int screenDelayMs = 150;
	ScreenStateReceiver screenReceiver = null;
	
	private void enableDetection() {
		enabled = true;
		stepCounter.enable();
		
		SharedPreferences.Editor editor = getSharedPreferences("stepDetector", MODE_PRIVATE).edit();
		editor.putBoolean("isEnabled", true);
		editor.commit();
		
		this.setSampling(true);
	}
	private void disableDetection() {
		enabled = false;
		stepCounter.disable();

		SharedPreferences.Editor editor = getSharedPreferences("stepDetector", MODE_PRIVATE).edit();
		editor.putBoolean("isEnabled", false);
		editor.commit();
		
		this.setSampling(false);
	}
	
	public final void sampleSteps() {	

		// collect step data
		if (enabled) {
			int stepCount = stepCounter.takeStepCount();
			this.sampleCount++;
			// With zero steps a broadcast still goes out on every 20th sample, which is every 14
			// seconds at the 700 ms period, so receivers hear from the service regularly.
			if (this.sampleCount % 20 == 0 || //every 20th sample
					stepCount>0  //steps
					) {
				//broadcast
				Intent i = new Intent("com.ixlalor.quantiscounter.StepDetectorService.STEPS_DETECTED");
				i.putExtra("EXTRA_STEP_COUNT", stepCount);
				sendBroadcast(i);
			}
			
			// collect activity data			
			String recentActivity = stepCounter.currentActivity();
			if (!recentActivity.equals(activity)) {
				this.activity = recentActivity;
				
				// notify activity change
				Intent i = new Intent("com.ixlalor.quantiscounter.StepDetectorService.STEPING_ACTIVITY_CHANGED");
				i.putExtra("EXTRA_STEPING_ACTIVITY", activity);
				sendBroadcast(i);
								
				long newPeriod;
				int newSensorDelay;
				if (activity.equals("running")) {
					newPeriod = 700;
					newSensorDelay = runningSensorDelay;
				} else if (activity.equals("walking")){
					newPeriod = 700;
					newSensorDelay = walkingSensorDelay;
				} else {
					newSensorDelay = idleSensorDelay;
					newPeriod = 1400;
				}
				
				//change sensor delay (if necessary)
				if (!paused && newSensorDelay != sensorDelay) {
					sensorDelay = newSensorDelay;
					this.sensorManager.unregisterListener((SensorEventListener)stepCounter);
					this.sensorManager.registerListener((SensorEventListener) stepCounter, 
							sensor, this.sensorDelay);
					
					scheduleSampling(true, newPeriod);
				}
				
			}
			
		}
		
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {		
		super.onCreate();
		
		stepCounter = ((StepCounterApplication)this.getApplicationContext()).getStepCounter();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		stepCounter.setSensitivity(prefs.getString("prefSensitivity", "standard"));
		
		sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener((SensorEventListener)stepCounter, 
				sensor, sensorDelay);
		
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		
		// Read before the first setSampling, so a service started with the screen off samples at
		// the 5000 ms period.
		screenOn = pm.isScreenOn();
		this.setSampling(true);
		
        SharedPreferences detectorPrefs = getSharedPreferences("stepDetector", MODE_PRIVATE);
        // Defaults to enabled; enableDetection or disableDetection then writes the flag back and
        // keeps or stops the timer started above.
        enabled = detectorPrefs.getBoolean("isEnabled", true);
        
        if (enabled) {
        	enableDetection();
        } else {
        	disableDetection();
        }
		
		screenReceiver = new ScreenStateReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenReceiver, filter);
	}
	@Override
	public void onDestroy() {
		this.setSampling(false);
		if (!paused) {
			sensorManager.unregisterListener((SensorEventListener)stepCounter);
		}
		this.unregisterReceiver(screenReceiver);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		
		// A null intent, as when the system restarts a sticky service, falls through to the
		// default handling below.
		if (action!=null && action.equals("com.ixlalor.quantiscounter.StepDetectorService.STOP")) {
			disableDetection();
			return START_NOT_STICKY;
		}	else if (action!=null && action.equals("com.ixlalor.quantiscounter.StepDetectorService.START")) {
			enableDetection();
			return START_STICKY;
		}else if (action!=null && action.equals("com.ixlalor.quantiscounter.StepDetectorService.WAKE_UP")) {
			return START_STICKY;
		} else if (action!=null && action.equals("com.ixlalor.quantiscounter.StepDetectorService.GO_TO_SLEEP")) {
			stopSelf();
			return START_NOT_STICKY;
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
