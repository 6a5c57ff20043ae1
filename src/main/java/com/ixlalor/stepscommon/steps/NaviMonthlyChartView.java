/*
 * Shows a calendar month of step history as one bar per day, paged month by month. setDate sizes
 * the walk, run and curve arrays to the month's length and fills each slot with a 24-hour sum from
 * StepsModel. formatLabel reads these arrays, so it relies on setDate having run for the same
 * month. The earliest browsable hour is the earlier of the package install time and the stored
 * firstSeen date. The constructor also sets the first axis label and, on Honeycomb or later, the
 * colours.
 */
package com.ixlalor.stepscommon.steps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.settings.SettingsStore;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.CalorieCalculator;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class NaviMonthlyChartView extends ChartView {

	public NaviMonthlyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppLog.traceToFile("NaviMonthlyChartView", "constructor");
		date = new Date();
		stepRecords = new StepsModel(context);
		metricsCalculator = new CalorieCalculator(context);

		setToday(false);
        setFirstLabel("1");

		// initialize first install hour to now
		firstInstallHour = TimeUtils.getDayIndex(new Date());
        // get actual first install time
        try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        firstInstallHour = (int)(info.firstInstallTime/1000/60/60);
        }
        catch (Throwable e) { }
        // use the first-seen date if it is earlier
		SettingsStore settings = new SettingsStore(context);
		String firstSeenStr = settings.getString("firstSeen");
		// When parsing yields null, the install-based hour is kept.
		Date firstSeen = TimeUtils.parseIsoDate(firstSeenStr);
		if (firstSeen != null) {
			int firstSeenIndex = TimeUtils.getDayIndex(firstSeen);
			if (firstSeenIndex < firstInstallHour)
				firstInstallHour = firstSeenIndex;
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
              setBackgroundColor(Color.rgb(210, 210, 210));
              setColor(Color.rgb(102, 25, 127));
        }
        
	}
    public NaviMonthlyChartView(Context context) {
         this(context, null);
    }
	StepsModel stepRecords;
	CalorieCalculator metricsCalculator;
	
	int firstInstallHour;
	
	@Override
	public final boolean hasPrevious() {
		// Adds the month's length in hours to its first hour, giving the hour just past its end.
		// For example, a 30-day month starting at hour M gives M + 720, and earlier months are
		// offered while that value exceeds the earliest hour.
		return ((TimeUtils.getMonthIndex(date) + TimeUtils.getDaysInMonth(date) * 24) > firstInstallHour);
	}
	@Override
	public final boolean hasNext() {
		Date now = new Date();
		// More months exist while the shown month ends before today's first hour index.
		return (TimeUtils.getMonthEndIndex(date) < TimeUtils.getDayIndex(now));
	}
	@Override
	public final void previous() {
		if (hasPrevious())
			setDate(TimeUtils.getPreviousMonth(date));
	}
	@Override
	public final void next() {
		if (hasNext())
			setDate(TimeUtils.getNextMonth(date));
	}
	@Override
	public final void goToToday() {
		setDate(new Date());
	}
	@Override
	public final String formatLabel(int i)
    {
		Date firstOfMonth = TimeUtils.getFirstOfMonth(date);
		Calendar c = Calendar.getInstance();
		c.setTime(firstOfMonth);
		// Day i is the first of the month plus i days, so i = 0 labels the 1st.
		c.add(Calendar.DATE, i);
		Date day = c.getTime();
		return String.format(
				getContext().getString(R.string.monthlyNaviChartLegend),
				TimeUtils.formatShortDate(day),
				walkSteps[i],
				runSteps[i],
				curveValues[i]);
    }
	Date date;
	@Override
	public Date getDate() {
		return date;
	}
	@Override
	public void setDate(Date d) {
		date = d;
		total = 0;
		int monthIndex = TimeUtils.getMonthIndex(date);
		int daysInMonth = TimeUtils.getDaysInMonth(date);
		walkSteps = new int[daysInMonth];
        runSteps = new int[daysInMonth];
		curveValues = new float[daysInMonth];
		for (int i = 0; i < daysInMonth; i++)
		{
			// sum the day's 24 hours
			walkSteps[i] = stepRecords.getHourlyWalkSteps(monthIndex, monthIndex + 23);
			runSteps[i] = stepRecords.getHourlyRunSteps(monthIndex, monthIndex + 23);
			curveValues[i] = (float)metricsCalculator.getCaloriesForSteps(walkSteps[i], runSteps[i]) / 1000;
			// increment hour to move to next day
			monthIndex += 24;
			total += walkSteps[i] + runSteps[i];
		}
		
        // The axis runs from the 1 set in the constructor to the month's day count, such as 31.
        setLastLabel(String.valueOf(daysInMonth));
		
		this.postInvalidate();
	}
}
