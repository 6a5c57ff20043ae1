/*
 * Shows the live step screen: today's and the trip's step counts, distance and calories, all-time
 * totals, an hourly chart, the top cheer and an award teaser. It talks to StepsService only
 * through startService intents whose actions are the package name plus a suffix. Data comes back
 * through a StepsReceiver, which is registered in onResume, unregistered in onPause, and calls
 * updateCounts, updateCharts and updateCheers. A Timer created in onResume and cancelled in
 * onPause runs a StepsTimerTask every 15 seconds. Distances and calories use the CalorieCalculator
 * made at the end of onCreate.
 */
package com.ixlalor.stepscommon.steps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.achievements.AwardModel;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.service.StepsService;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.CalorieCalculator;
import com.ixlalor.stepscommon.utils.ChartPeriod;
import com.ixlalor.stepscommon.utils.DateFieldComparator;
import com.ixlalor.stepscommon.utils.DeviceUtils;
import com.ixlalor.stepscommon.utils.DialogUtils;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.MessageModel;
import com.ixlalor.stepscommon.utils.NumberFormatter;
import com.ixlalor.stepscommon.utils.StatsImageRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class StepsActivity extends Activity {

	/**
	 * Created once in the constructor and reused for every register and unregister pair across
	 * resume and pause.
	 */
	private StepsReceiver receiver;
	/**
	 * Replaced by a new Timer on each onResume, since a cancelled Timer cannot be scheduled again.
	 */
	private Timer timer = null;

	private TextView dailyCountView, distanceView, caloriesView,
			tripCountView, tripDistanceView, allTimeStepsView,
			allTimeDistanceView, allTimeCaloriesView;
	
	private DailyChartView chart;
	
	/**
	 * Supplies stride length and calories per step; it stays null until onCreate ends.
	 */
	CalorieCalculator stepMetrics;

	public StepsActivity() {
		super();

		receiver = new StepsReceiver(this);
	}

	/**
	 * Multiplies steps by the stride length and divides by 1000 before formatting. For example,
	 * 2000 steps at a stride of 0.75 m gives 1.5 km. A stride of zero or less shows "-".
	 */
	private String formatDistance(int steps) {
		double strideLength = stepMetrics.getStrideLength();
		if (strideLength > 0) {
			return NumberFormatter.formatDistance(steps * strideLength / 1000,
					getBaseContext());
		} else {
			return "-";
		}
	}

	/**
	 * Multiplies calories per step by the steps, divides by 1000 and rounds to a whole number,
	 * then formats it with locale grouping and the kcal label; for example, 40 per step over 5000
	 * steps gives 200. The long parameter lets all-time totals use the same path.
	 */
	@SuppressLint("DefaultLocale")
	private String formatCalories(long steps) {
		float caloriesPerStep = (float) stepMetrics.getCaloriesPerStep();
		int calories = Math.round(caloriesPerStep * steps / 1000);
		return NumberFormat.getInstance().format(calories) + " "
				+ getString(R.string.kcal);
	}

	/**
	 * A missing "counterOn" key counts as on.
	 */
	private boolean isCounterOn() {
		SharedPreferences settings = getSharedPreferences(
				"StepsPrefsFile", MODE_PRIVATE);
		boolean counterOn = settings.getBoolean("counterOn", true);
		return counterOn;
	}

	/**
	 * Clears the trip views at once, without waiting for the service, then asks StepsService to
	 * reset its trip counter.
	 */
	public final void resetTripCount() {
		AppLog.traceToFile("StepsActivity", "resetTripCount");
		tripCountView.setText("0");
		tripDistanceView.setText("0");
		Intent intent = new Intent(this, StepsService.class);
		intent.setAction(getPackageName() + ".StepsService.RESET_TRIP");
		startService(intent);
	}

	/**
	 * Called by StepsReceiver for each STEPS broadcast.
	 */
	public final void updateCounts(int stepsTrip, int stepsDaily,
			int ghostSteps) {
		// Fill views with data
		tripCountView.setText("" + stepsTrip);
		tripDistanceView.setText(formatDistance(stepsTrip));

		// Positive ghostSteps show the daily count with a trailing ellipsis. With no ghost steps
		// and the counter off, the daily view is left unchanged, so the paused label set in
		// onResume stays.
		if (ghostSteps > 0) {
			dailyCountView.setText(stepsDaily + "\u2026");
		} else if (isCounterOn()) {
			dailyCountView.setText("" + stepsDaily);
		}
		distanceView.setText(formatDistance(stepsDaily));
		caloriesView.setText(formatCalories(stepsDaily));

		// All-time values come from the shared statsModel on StartActivity, not from the
		// broadcast, and use the same stride and calorie arithmetic as the daily values.
		long allTimeSteps = StartActivity.statsModel.getTotalSteps();
		allTimeStepsView.setText(NumberFormat.getInstance().format(
				allTimeSteps));
		allTimeDistanceView.setText(NumberFormatter
				.formatDistance(
						(allTimeSteps * stepMetrics.getStrideLength() / 1000.0),
						this));
		allTimeCaloriesView.setText(formatCalories(allTimeSteps));

	}

	/**
	 * runningSteps must have at least as many entries as walkingSteps; StepsReceiver passes 24
	 * hourly values in each.
	 */
	public final void updateCharts(int[] walkingSteps, int[] runningSteps) {
		// Fill charts with data
		chart.setRunningSteps(runningSteps);
		chart.setWalkingSteps(walkingSteps);
		float caloriesPerStep = (float) stepMetrics.getCaloriesPerStep();
		float[] curveValues = new float[walkingSteps.length];
		// Each curve point is that hour's total steps times calories per step over 1000, the scale
		// formatCalories uses; for example, 300 walking plus 100 running at 40 gives 16.
		for (int i = 0; i < walkingSteps.length; i++) {
			curveValues[i] = (walkingSteps[i] + runningSteps[i]) * caloriesPerStep
					/ 1000;
		}
		chart.setCurveValues(curveValues);
		chart.invalidate();
	}

	/**
	 * Shows only the first cheer after sorting by its date field; with no cheers, both the header
	 * and the list are hidden.
	 */
	final void updateCheers() {
		MessageModel messageModel = StartActivity.messageModel;

		List<JsonRecord> cheers = messageModel.getCheers();
		JsonRecord topCheer = null;
		if (!cheers.isEmpty()) {
			Collections.sort(cheers, new DateFieldComparator("date"));
			topCheer = cheers.get(0);
		}

		LinearLayout cheersLayout = (LinearLayout) findViewById(R.id.cheersList);
		TextView cheersHeader = (TextView) findViewById(R.id.cheersHeader);
		if (topCheer == null) {
			cheersHeader.setVisibility(View.GONE);
			cheersLayout.setVisibility(View.GONE);
		} else {
			cheersHeader.setVisibility(View.VISIBLE);
			cheersLayout.setVisibility(View.VISIBLE);

			cheersLayout.setClickable(true);
			TextView cheerText = (TextView) findViewById(R.id.cheertext);
			ImageView cheerIcon = (ImageView) findViewById(R.id.cheericon);

			cheerIcon.setImageBitmap(messageModel.getCheerBitmap(topCheer));
			cheerText.setText(getText(R.string.from) + " "
					+ topCheer.getString("senderNick", ""));
		}
	}

	/**
	 * Fades the teaser from opaque to transparent over 500 ms, then swaps its content when the
	 * fade ends. The animation does not keep its end state, so the view returns at full opacity
	 * showing the new award.
	 */
	final void animateAwardTeaser() {
		// Animate layout
		LinearLayout awardTeaser = (LinearLayout) this
				.findViewById(R.id.awardTeaser);
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		awardTeaser.startAnimation(animation);

		// After 500ms modify data and update
		awardTeaser.postDelayed(new Runnable() {

			@Override
			public void run() {
				updateAwardTeaser();
			}
		}, 500);
	}

	final void updateAwardTeaser() {
		TextView title = (TextView) findViewById(android.R.id.title);
		TextView summary = (TextView) findViewById(android.R.id.summary);
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		ImageView icon = (ImageView) findViewById(R.id.icon);

		AwardModel achievementsModel = StartActivity.achievementsModel;

		List<JsonRecord> awardsList = achievementsModel.awardStore.getAllObjects();

		// Filter awards with progress
		List<JsonRecord> progressAwards = new ArrayList<JsonRecord>();
		for (JsonRecord award : awardsList) {
			// A missing progress key reads as -1, so only awards with a progress of zero or more
			// are kept.
			if (award.getInt("progress", -1) >= 0) {
				progressAwards.add(award);
			}
		}

		// With no award in progress, the title and bar are hidden and a nagging summary is shown
		// beside a random award icon.
		if (progressAwards.size() == 0) {
			// Nag user to gain some awards
			title.setVisibility(View.GONE);
			summary.setText(getText(R.string.awardTeaserNagging));
			progress.setVisibility(View.GONE);

			if (awardsList.size() > 0) {
				// Math.random() is below 1, so idx runs from 0 to size-1; for example, a size of 3
				// and a draw of 0.9 give 2.
				int idx = (int) (Math.random() * awardsList.size());
				JsonRecord award = awardsList.get(idx);
				icon.setImageBitmap(achievementsModel.getAwardIcon(award));
			} else {
				// With no awards at all, a warning is logged and the bundled teaser icon is shown
				// instead.
				AppLog.logWarning("StepsActivity",
						"doUpdateAwardTeaser: No awards");
				icon.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.award_teaser_icon));
			}

		} else {
			// Show a random award with progress
			int idx = (int) (Math.random() * progressAwards.size());

			JsonRecord award = progressAwards.get(idx);
			int awardProgress = award.getInt("progress", 1);

			title.setVisibility(View.VISIBLE);
			title.setText(award.getLocalizedString("name"));
			summary.setText(award.getLocalizedString("description"));
			// A progress of 0 hides the bar, while any positive value shows it filled to that
			// amount.
			progress.setVisibility(awardProgress > 0 ? View.VISIBLE
					: View.GONE);
			progress.setProgress(awardProgress);
			icon.setImageBitmap(achievementsModel.getAwardIcon(award));
		}
	}

	/**
	 * Only the pro package opens HistoryActivity; other packages get the go-pro dialog.
	 */
	final void openHistory() {
		if (DeviceUtils.isProPackage(this)) {
			Intent intent = new Intent(this, HistoryActivity.class);
			startActivity(intent);
		} else {
			DialogUtils.showGoProDialog(this);
		}
	}

	final void showPublishDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.publishPopupTitle).setCancelable(true)
				.setItems(R.array.publishPopupItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the first item, index 0, triggers an action; picking any other item
						// just closes the list.
						switch (which) {
						case 0:
							publishPerformance();
							break;
						}
					}
				});
		builder.create().show();
	}

	final void publishPerformance() {
		Uri imageUri = null;

		FlurryAgent.logEvent("Facebook_Share");

		// Renders today's chart to a bitmap, together with a summary text, for the current date.
		StatsImageRenderer renderer = new StatsImageRenderer(this,
				ChartPeriod.TODAYS, new Date());
		// Put the rendered chart into the media store so it can be shared
		String imagePath = MediaStore.Images.Media.insertImage(
				renderer.context.getContentResolver(), renderer.bitmap,
				"perf.jpg", null);
		// If the media store insert fails, imageUri stays null and the share still goes out with
		// the text.
		if (imagePath == null) {
			AppLog.logError("SmallChartImage",
					"SmallChartImage: Could not add image to media store");
		} else {
			imageUri = Uri.parse(imagePath);
		}
		String message = renderer.text;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.publishWhatToday));
		// The renderer's summary text is followed by the app's link.
		shareIntent.putExtra(Intent.EXTRA_TEXT, message
				+ " * http://app.example/pedometer");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(shareIntent, getText(R.string.publishVia)));
	}

	/* UI callbacks */

	public void onButtonResetClicked(View view) {
		AppLog.traceToFile("StepsActivity", "onButtonResetClicked called");

		// Ask for confirmation before resetting the trip count
		String dialogText = getString(R.string.resetTripCount) + "?";
		// The dialog cannot be dismissed with back, so the user must choose Reset or Cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(dialogText)
				.setCancelable(false)
				.setPositiveButton(getText(R.string.reset),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								resetTripCount();
							}
						})
				.setNegativeButton(getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onCheerClicked(View view) {
		AppLog.traceToFile("StepsActivity", "onCheerClicked called");
		Intent intent = new Intent(this, CheersListActivity.class);
		startActivity(intent);
	}

	/*
	 * Activity callbacks
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.traceToFile("StepsActivity", "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.steps);

		// Load views that should be filled with data
		distanceView = (TextView) findViewById(R.id.textDistance);
		caloriesView = (TextView) findViewById(R.id.textCalories);
		chart = (DailyChartView) findViewById(R.id.chart);
		dailyCountView = (TextView) findViewById(R.id.textDailyCount);
		tripCountView = (TextView) findViewById(R.id.textTripCount);
		tripDistanceView = (TextView) findViewById(R.id.textTripDistance);

		allTimeCaloriesView = (TextView) findViewById(R.id.allTimeCaloriesText);
		allTimeStepsView = (TextView) findViewById(R.id.allTimeStepsText);
		allTimeDistanceView = (TextView) findViewById(R.id.allTimeDistanceText);

		// Set button listeners
		Button buttonMore = (Button) findViewById(R.id.buttonMoreCharts);
		buttonMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openHistory();
			}

		});

		ImageButton buttonPublish = (ImageButton) findViewById(R.id.buttonPublish);
		AppLog.traceToFile("StepsActivity", "onCreate: publishButton: "
				+ buttonPublish);

		// The light share icon is applied only before Honeycomb; newer versions keep the layout's
		// own background.
		if (!DeviceUtils.isHoneycombOrNewer()) {
			// Older Android versions use the light share icon
			buttonPublish.setBackgroundResource(R.drawable.share_light);
		}

		buttonPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPublishDialog();
			}

		});

		// The pro version shows the button without its drawables
		if (DeviceUtils.isProPackage(this)) {
			buttonMore.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Adjust text colors before Honeycomb
			distanceView.setTextColor(Color.rgb(200, 200, 255));
			caloriesView.setTextColor(Color.rgb(255, 128, 128));
		}

		
		// Created last; updateCounts and updateCharts depend on it, and they run only from
		// broadcasts received after onResume registers the receiver.
		stepMetrics = new CalorieCalculator(this);
	}

	@Override
	public void onPause() {
		AppLog.traceToFile("StepsActivity", "onPause");
		// Undoes the receiver registration and timer from onResume; both calls rely on onResume
		// having run first, which the activity lifecycle ensures.
		unregisterReceiver(receiver);
		timer.cancel();

		// Notify service that view closes
		Intent intent = new Intent(this, StepsService.class);
		// Tells the service that this screen is no longer in front.
		intent.setAction(getPackageName() + ".StepsService.ACTIVITY_PAUSED");
		startService(intent);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.traceToFile("StepsActivity", "onResume");

		// Notify service that this activity is resumed
		Intent intent = new Intent(this, StepsService.class);
		intent.setAction(getPackageName() + ".StepsService.ACTIVITY_RESUMED");
		startService(intent);

		// Check if counter is on
		boolean counterOn = isCounterOn();
		// When counting, the daily text is cleared until the next STEPS broadcast fills it. When
		// paused, the STOP action goes to the service and the short paused label is shown, which
		// updateCounts leaves in place unless ghost steps arrive.
		if (counterOn) {
			intent = new Intent(this, StepsService.class);
			intent.setAction(getPackageName() + ".StepsService.START");
			startService(intent);
			dailyCountView.setText("");
		} else {
			AppLog.traceToFile("StepsActivity", "onResume: Counting paused");
			intent = new Intent(this, StepsService.class);
			intent.setAction(getPackageName() + ".StepsService.STOP");
			startService(intent);
			dailyCountView.setText(R.string.countingPausedShort);
		}
		// These actions must match the ones StepsReceiver compares against.
		IntentFilter filter = new IntentFilter();
		filter.addAction(getPackageName() + ".StepsService.STEPS");
		filter.addAction(getPackageName() + ".StepsService.CHARTS");
		filter.addAction(getPackageName() + ".MessageModel.CHANGED");
		registerReceiver(receiver, filter);

		// Get startup data
		intent = new Intent(this, StepsService.class);
		// Sent after the receiver is registered, so the service's reply broadcasts are caught.
		intent.setAction(getPackageName() + ".StepsService.UPDATE");
		startService(intent);

		// Update cheers
		updateCheers();

		// Set timer
		timer = new Timer();
		// The first run comes after 15 seconds, and then the task repeats every 15 seconds.
		timer.scheduleAtFixedRate(new StepsTimerTask(this), 15000, 15000);

		// Load award teaser
		updateAwardTeaser();
	}

	@Override
	protected void onStart() {
		AppLog.traceToFile("StepsActivity", "onStart");

		super.onStart();

		String serviceName = StepsService.class.getName();
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		boolean isRunning = false;
		// Scans every running service for StepsService by class name and starts the service only
		// if it is absent.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		if (!isRunning) {
			AppLog.traceToFile("StepsActivity", "onStart: Starting StepsService");
			Intent intent = new Intent(this, StepsService.class);
			startService(intent);
		}
	}

}
