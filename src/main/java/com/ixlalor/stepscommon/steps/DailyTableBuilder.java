/*
 * Builds a table of daily step figures. The constructor works out the index range the table covers
 * and picks a row background colour for the platform version. It then adds a header row and starts
 * a DailyTableTask with lastDay as its argument. The range runs from the earlier of the install
 * time and a stored firstSeen date up to today's index plus 23. The builder passes itself to the
 * task, so the task has the fields set here.
 */
package com.ixlalor.stepscommon.steps;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.settings.SettingsStore;
import com.ixlalor.stepscommon.utils.CalorieCalculator;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.Date;

public final class DailyTableBuilder {

	Activity activity;
	TableLayout table;
	StepsModel stepsModel;
	CalorieCalculator calorieCalculator;

	/**
	 * Bounds of the table range; lastDay is also the argument handed to the task.
	 */
	int firstDay, lastDay;

	int rowColor;
	Date lastDate = null, firstDate = null;
	boolean dataLoaded = false;

	public DailyTableBuilder(Activity activity) {
		this.activity = activity;
		this.table = (TableLayout) activity.findViewById(R.id.dailyTable);

		stepsModel = new StepsModel(this.activity);
		calorieCalculator = new CalorieCalculator(this.activity);

		// Compute limits

		// Compute lastDay: today's last hour, 23 hours after the day index of
		// today's first hour
		Date now = new Date();
		lastDay = TimeUtils.getDayIndex(now) + 23;

		// firstDay: Set arbitrary value to now
		firstDay = TimeUtils.getDayIndex(now);
		// Use the app's first install time instead
		try {
			PackageInfo info = this.activity.getPackageManager().getPackageInfo(
					this.activity.getPackageName(), 0);
			// firstInstallTime is in milliseconds since the epoch, so dividing by 1000, 60 and 60
			// gives whole hours; for example, 7,200,000 ms gives 2. If the package lookup throws,
			// firstDay keeps today's index set just above.
			firstDay = (int) (info.firstInstallTime / 1000 / 60 / 60);
		} catch (Throwable t) {
		}

		// Use the first seen date if it is earlier
		SettingsStore store = new SettingsStore(this.activity);
		Date firstSeen = TimeUtils.parseIsoDate(store.getString("firstSeen"));
		// A null parse result is skipped; otherwise the stored date can only move firstDay
		// earlier, never later.
		if (firstSeen != null) {
			int firstDayAlt = TimeUtils.getDayIndex(firstSeen);
			if (firstDayAlt < firstDay) {
				firstDay = firstDayAlt;
			}
		}
		// Before Honeycomb the rows get a near-black colour, and on later versions a light grey.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			rowColor = Color.rgb(20, 20, 20);
		} else {
			rowColor = Color.rgb(235, 235, 235);
		}

		// Add header row
		TableRow row = (TableRow) LayoutInflater.from(this.activity).inflate(
				R.layout.daily_step_header, null);
		((TextView) row.findViewById(R.id.date)).setText("");
		((TextView) row.findViewById(R.id.total))
				.setText(R.string.tableHeadTotal);
		((TextView) row.findViewById(R.id.walking))
				.setText(R.string.tableHeadWalking);
		((TextView) row.findViewById(R.id.running))
				.setText(R.string.tableHeadRunning);
		((TextView) row.findViewById(R.id.calories))
				.setText(R.string.tableHeadKcal);
		this.table.addView(row);

		// The range and row colour are assigned above, before the task starts with lastDay.
		AsyncTask<Integer, TableRow, Void> task = new DailyTableTask(this);
		task.execute(lastDay);
	}

}
