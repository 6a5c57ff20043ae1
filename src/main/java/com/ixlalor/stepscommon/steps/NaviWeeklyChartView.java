/*
 * Shows one week of step history as seven daily bars, paged a week at a time. The arrays are fixed
 * at seven slots in the constructor. setDate refills them from StepsModel by summing each day's 24
 * hours from the week's first hour onward, then computes the calorie curve and the week total. The
 * earliest browsable hour is the earlier of the package install time and the stored firstSeen
 * date. Both ends of the axis are labelled with full weekday names.
 */
package com.ixlalor.stepscommon.steps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.settings.SettingsStore;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.CalorieCalculator;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class NaviWeeklyChartView extends ChartView {

	public NaviWeeklyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppLog.traceToFile("NaviWeeklyChartView", "constructor");
		walkSteps = new int[7];
        runSteps = new int[7];
		curveValues = new float[7];
		date = new Date();
		stepRecords = new StepsModel(context);
		metricsCalculator = new CalorieCalculator(context);

        setToday(false);
		
		Date now = new Date();

		// initialize first install hour to now
		firstInstallHour = TimeUtils.getDayIndex(now);
        // get actual first install time
        try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        // Install time in milliseconds becomes whole hours. If the lookup throws, today's
	        // index from above is kept.
	        firstInstallHour = (int)(info.firstInstallTime/1000/60/60);
        }
        catch (Throwable e) { }
        // use the first-seen date if it is earlier
		SettingsStore settings = new SettingsStore(context);
		String firstSeenStr = settings.getString("firstSeen");
		Date firstSeen = TimeUtils.parseIsoDate(firstSeenStr);
		if (firstSeen != null) {
			int firstSeenIndex = TimeUtils.getDayIndex(firstSeen);
			if (firstSeenIndex < firstInstallHour)
				firstInstallHour = firstSeenIndex;
		}
		
		// The end labels come from the current week, and the "EEEE" pattern gives full weekday
		// names such as Monday.
		CharSequence firstDay = DateFormat.format("EEEE", TimeUtils.getFirstDayOfWeek(now));
		CharSequence lastDay = DateFormat.format("EEEE", TimeUtils.getLastDayOfWeek(now));

		setFirstLabel(firstDay.toString());
		setLastLabel(lastDay.toString());
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
              setBackgroundColor(Color.rgb(210, 210, 210));
              setColor(Color.rgb(25, 102, 25));
        }
        
	}
    public NaviWeeklyChartView(Context context) {
         this(context, null);
    }
	StepsModel stepRecords;
	CalorieCalculator metricsCalculator;
	
	int firstInstallHour;
	
	@Override
	public final boolean hasPrevious() {
		// The week's first hour plus 168 hours (24 × 7) is the hour just past its end, and earlier
		// weeks are offered while that value exceeds the earliest hour.
		return ((TimeUtils.getWeekIndex(date) + (24 * 7)) > firstInstallHour);
	}
	@Override
	public final boolean hasNext() {
		Date now = new Date();
		// More weeks exist while the shown week ends before today's first hour index.
		return (TimeUtils.getWeekEndIndex(date) < TimeUtils.getDayIndex(now));
	}
	@Override
	public final void previous() {
		if (hasPrevious())
			setDate(TimeUtils.minusWeek(date));
	}
	@Override
	public final void next() {
		if (hasNext())
			setDate(TimeUtils.plusWeek(date));
	}
	@Override
	public final void goToToday() {
		setDate(new Date());
	}
	@Override
	public final String formatLabel(int i)
    {
		Date firstDay = TimeUtils.getFirstDayOfWeek(date);
		Calendar c = Calendar.getInstance();
		c.setTime(firstDay);
		// Day i is the week's first day plus i days, so i = 6 is the last day.
		c.add(Calendar.DATE, i);
		Date day = c.getTime();
		return String.format(
				getContext().getString(R.string.weeklyNaviChartLegend),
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
		int weekIndex = TimeUtils.getWeekIndex(date);
		for (int i = 0; i < 7; i++)
		{
			// sum the day's 24 hours
			walkSteps[i] = stepRecords.getHourlyWalkSteps(weekIndex, weekIndex + 23);
			runSteps[i] = stepRecords.getHourlyRunSteps(weekIndex, weekIndex + 23);
			curveValues[i] = (float)metricsCalculator.getCaloriesForSteps(walkSteps[i], runSteps[i]) / 1000;
			// increment hour to move to next day
			weekIndex += 24;
			total += walkSteps[i] + runSteps[i];
		}
		this.postInvalidate();
	}
}
